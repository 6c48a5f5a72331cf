package app.signature;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A noop {@link Key} that produces no change when passed to
 * {@link Key#updateDiskCacheKey(MessageDigest)}.
 */
public final class EmptySignature implements Key {
    /**
     * This is the only instance, so the identity equality inherited from Object is enough to
     * compare keys.
     */
    private static final EmptySignature INSTANCE = new EmptySignature();

    private EmptySignature() {}

    /**
     * Returns an instance of {@link EmptySignature}.
     */
    public static EmptySignature getInstance()  {
        return INSTANCE;
    }

    /**
     * Adds nothing, so a request keyed with this signature hashes the same as one with no
     * signature.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Do nothing.
    }

    @Override
    public String toString() {
        return "EmptySignature";
    }
}
