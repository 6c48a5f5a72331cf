/*
 * Holds a handler, JSON params, a view, a key listener and a KeyEvent.Callback. When run, it
 * passes the four stored arguments unchanged to the handler's e method. ForwardingWebInterface.i
 * builds it with a WebView as the view and an Activity as the callback.
 */
package ads.adapter;

import android.view.KeyEvent;
import android.view.View;

import com.ironsource.adqualitysdk.sdk.i.u1e39;

import org.json.JSONObject;

public final class ViewKeyEventTask extends SafeRunnable {
    public final u1e39 handler;
    public final JSONObject params;
    public final View view;
    public final KeyListener listener;
    public final KeyEvent.Callback callback;

    public ViewKeyEventTask(u1e39 handler, JSONObject params, View view,
                     KeyListener listener, KeyEvent.Callback callback) {
        this.handler = handler;
        this.params = params;
        this.view = view;
        this.listener = listener;
        this.callback = callback;
    }

    @Override
    public final void doRun() {
        handler.e(params, view, listener, callback);
    }
}
