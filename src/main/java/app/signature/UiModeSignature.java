package app.signature;

import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.bumptech.glide.util.Util;

import android.content.Context;
import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * A signature that combines another signature with the night mode bits of the system "UI mode".
 */
public final class UiModeSignature implements Key {
    /**
     * Only the night bits of the UI mode are kept, so other UI mode changes leave the key
     * unchanged.
     */
    private final int uiMode;
    private final Key signature;

    private UiModeSignature(int uiMode, Key signature) {
        this.uiMode = uiMode;
        this.signature = signature;
    }

    /**
     * Returns a key that contains the current night mode bits of the UI mode as well as the
     * {@link ApplicationVersionSignature} key.
     */
    public static Key create(Context context) {
        // The app version key is combined in, so the disk key also changes with the app version,
        // not just with night mode.
        Key signature = ApplicationVersionSignature.obtain(context);
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        return new UiModeSignature(uiMode, signature);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The order is part of the digest: wrapped key first, then the mode. Swapping them changes
        // every existing disk cache key.
        signature.updateDiskCacheKey(messageDigest);
        // The mode is written as four big-endian bytes; night mode 0x20 gives 00 00 00 20.
        messageDigest.update(ByteBuffer.allocate(4).putInt(uiMode).array());
    }

    /**
     * Both parts must match. This stays consistent with hashCode, which combines the same two
     * values.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof UiModeSignature) {
            UiModeSignature other = (UiModeSignature) o;
            return uiMode == other.uiMode && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Util.hashCode(signature, uiMode);
    }
}
