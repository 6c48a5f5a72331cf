/*
 * Wraps two WebInterface instances. Each overridden callback runs synchronously on primary first,
 * then posts a task through TaskExecutor that repeats the call with the same arguments on
 * secondary. The secondary call therefore always comes after the primary one and may run after the
 * method has returned.
 */
package ads.adapter;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

public final class ForwardingWebInterface extends WebInterface {
    public final WebInterface primary;
    public final WebInterface secondary;

    /**
     * forwardFrom becomes primary and forwardTo becomes secondary, so callers must pass them in
     * that order.
     */
    public ForwardingWebInterface(ContextHolder defaultContext, WebInterface forwardFrom, WebInterface forwardTo) {
    	this.primary = forwardFrom;
    	this.secondary = forwardTo;
    }

    @Override
    public final void b(JSONObject params, WebView view, Activity context) {
        primary.b(params, view, context);
        TaskExecutor.post(new WebEventForwardTask(secondary, params, view, context));
    }

    @Override
    public final void c(JSONObject params, WebView view, Activity context) {
        primary.c(params, view, context);
        TaskExecutor.post(new WebStateForwardTask(secondary, params, view, context));
    }

    @Override
    public final void f(JSONObject params, WebView view, Activity context) {
        primary.f(params, view, context);
        TaskExecutor.post(new WebLoadForwardTask(secondary, params, view, context));
    }

    @Override
    public final void i(JSONObject params, WebView view, Object listener, Activity context) {
        primary.i(params, view, listener, context);
        // The listener arrives as Object and is cast to KeyListener before the task is built. A
        // listener of another type throws ClassCastException here, after primary has already
        // handled the call, so secondary never receives it.
        TaskExecutor.post(new ViewKeyEventTask(secondary, params, view, (KeyListener) listener, context));
    }

    @Override
    public final void m(JSONObject params, WebView view, Activity context) {
        primary.m(params, view, context);
        TaskExecutor.post(new WebMessageForwardTask(secondary, params, view, context));
    }

    @Override
    public final void n(JSONObject params, WebView view, Object listener, Activity context) {
        primary.n(params, view, listener, context);
        // Here and in p(), the listener is cast to D_2; a mismatched type throws after primary has
        // run, and no task is posted for secondary.
        TaskExecutor.post(new AdViewAttachTask(secondary, params, view,
                (com.ironsource.adqualitysdk.sdk.i.D_2) listener, context));
    }

    @Override
    public final void o(JSONObject params, WebView view, Activity context) {
        primary.o(params, view, context);
        TaskExecutor.post(new WebActivityForwardTask(secondary, params, view, context));
    }

    @Override
    public final void p(JSONObject params, WebView view, Object listener, Activity context) {
        primary.p(params, view, listener, context);
        TaskExecutor.post(new AdViewDetachTask(secondary, params, view,
                (com.ironsource.adqualitysdk.sdk.i.D_2) listener, context));
    }

}
