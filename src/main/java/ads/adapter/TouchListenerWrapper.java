/*
 * Touch listener that first reports each touch to a handler and then forwards the touch to the
 * wrapped listener.
 */
package ads.adapter;

import android.view.MotionEvent;
import android.view.View;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1525;

public final class TouchListenerWrapper
        extends ListenerWrapper
        implements View.OnTouchListener {
    public static final String TAG = StringFog.decrypt("", "");
    public final u1525 touchHandler;

    public TouchListenerWrapper(View.OnTouchListener onTouchListener, u1525 u2) {
        super(onTouchListener);
        this.touchHandler = u2;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Handler failures are caught and logged, so they never stop the wrapped listener from
        // getting the event.
        try {
            this.touchHandler.a(this, view, motionEvent);
        } catch (Throwable th) {
            Logger.error(TAG, StringFog.decrypt("", ""), th, false);
        }
        Object delegate = this.delegate;
        if (delegate != null) {
            return ((View.OnTouchListener) delegate).onTouch(view, motionEvent);
        }
        // With no wrapped listener, the touch is reported as not consumed.
        return false;
    }
}
