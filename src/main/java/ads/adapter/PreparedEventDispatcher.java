/*
 * Wraps a MediaPlayer prepared listener so that the u1d47 handler is called with this wrapper and
 * the player before the wrapped listener.
 */
package ads.adapter;

import android.media.MediaPlayer;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1d47;

public final class PreparedEventDispatcher extends ListenerWrapper implements MediaPlayer.OnPreparedListener {
    public static final String logTag;

    static {
        String decrypt = StringFog.decrypt("", "");
        logTag = decrypt;
    }

    public final u1d47 preparedHandler;

    public PreparedEventDispatcher(MediaPlayer.OnPreparedListener onPreparedListener, u1d47 handler) {
        super(onPreparedListener);
        this.preparedHandler = handler;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Any Throwable from the handler is logged and dropped, so the wrapped listener is still
        // notified.
        try {
            this.preparedHandler.a(this, mediaPlayer);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        MediaPlayer.OnPreparedListener onPreparedListener = (MediaPlayer.OnPreparedListener) this.delegate;
        // With no wrapped listener the event ends after the handler runs.
        if (onPreparedListener != null) {
            onPreparedListener.onPrepared(mediaPlayer);
        }
    }
}
