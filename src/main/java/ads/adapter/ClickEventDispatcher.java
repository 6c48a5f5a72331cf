/*
 * Wraps a click listener so that the u1ec9 handler is called with this wrapper and the view before
 * the wrapped listener gets the click.
 */
package ads.adapter;

import android.view.View;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1ec9;

public final class ClickEventDispatcher extends ListenerWrapper implements View.OnClickListener {
    public static final String logTag;

    static {
        String decrypt = StringFog.decrypt("", "");
        logTag = decrypt;
    }

    public final u1ec9 clickHandler;

    public ClickEventDispatcher(View.OnClickListener onClickListener, u1ec9 handler) {
        super(onClickListener);
        this.clickHandler = handler;
    }

    @Override
    public void onClick(View view) {
        // Any Throwable from the handler is logged and swallowed, so the wrapped listener still
        // receives the click.
        try {
            this.clickHandler.a(this, view);
        } catch (Throwable th) {
            Logger.logError(this.logTag, StringFog.decrypt("", ""), th, false);
        }
        View.OnClickListener onClickListener = (View.OnClickListener) this.delegate;
        // A null wrapped listener is allowed; the click then ends after the handler.
        if (onClickListener != null) {
            onClickListener.onClick(view);
        }
    }
}
