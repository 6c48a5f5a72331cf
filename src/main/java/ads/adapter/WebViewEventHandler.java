/*
 * Turns each web view listener callback into a handler call on a ContextHolder. Every callback
 * picks a decrypted event name and passes it to dispatch with the JSON payload, the web view, an
 * optional extra value and the activity. All the routing goes through dispatch, so every event
 * reaches handlers in the same argument layout.
 */
package ads.adapter;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.D_2;

import java.util.Arrays;

import org.json.JSONObject;

public final class WebViewEventHandler extends WebEventListener {
    /**
     * Passed as the first flag of invokeHandler on every dispatch; it is fixed at construction.
     */
    public final boolean logEnabled;

    public final ContextHolder webCore;

    public WebViewEventHandler(ContextHolder contextHolder, boolean enabled) {
        this.webCore = contextHolder;
        this.logEnabled = enabled;
    }

    /**
     * Arguments are always packed into a four-slot list: payload, web view, extra, then activity.
     * Handlers can therefore read them by position, and the extra slot is null for callbacks that
     * have no extra value.
     */
    public final void dispatch(String event, JSONObject object, WebView webView, Object param, Activity activity){
        ContextHolder webCore = this.webCore;
        // The handler key is built by StringConcat from the event name; the second flag is always
        // false here.
        ContextHolder.invokeHandler(webCore, StringConcat.concat("", "", new StringBuilder(), event), this.logEnabled, false,
                Arrays.asList(object, webView, param, activity));
    }

    @Override
    public final void onShow(JSONObject object, WebView webView, Activity activity) {
        String event = StringFog.decrypt("","");
        Object param = null;
        dispatch(event,object,webView,param,activity);
    }

    @Override
    public final void onHide(JSONObject object, WebView webView, Activity activity) {
        String eventHideStr=StringFog.decrypt("","");
        Object param =null;
        dispatch(eventHideStr,object,webView,param,activity);
    }

    @Override
    public final void onTouch(JSONObject object, View view, TouchInfo touchInfo, Object host) {
        String event = StringFog.decrypt("","");
        // The view and host arrive as general types, and these casts throw ClassCastException
        // unless they are a WebView and an Activity.
        WebView webView = (WebView)view;
        Activity activity = (Activity)host;
        // The TouchInfo goes in the extra slot, so touch handlers find it at index 2.
        dispatch(event, object, webView, (Object)touchInfo, activity);
    }

    @Override
    public final void onFocus(JSONObject object, WebView webView, Activity activity) {
        String event = StringFog.decrypt("","");
        Object param = null;
        dispatch(event,object,webView,param,activity);
    }

    @Override
    public final void onDismiss(JSONObject object, View view, D_2 data, Object host) {
        String event = StringFog.decrypt("","");
        WebView webView = (WebView)view;
        Activity activity = (Activity)host;
        // Like touch, the data object goes in the extra slot at index 2.
        dispatch(event, object, webView, (Object)data, activity);
    }

    @Override
    public final void onRender(JSONObject object, WebView webView, Object extra, Activity activity) {
        String event = StringFog.decrypt("","");
        // Extra is passed through unchanged and may be null.
        dispatch(event,object,webView,(Object)extra,activity);
    }

    @Override
    public final void onTouchEnd(JSONObject object, View view, D_2 data, Object host) {
        String event = StringFog.decrypt("","");
        WebView webView = (WebView)view;
        Activity activity = (Activity)host;
        dispatch(event, object, webView, (Object)data, activity);
    }

    @Override
    public final void onResume(JSONObject object, WebView webView, Activity activity) {
        String event = StringFog.decrypt("","");
        Object param = null;
        dispatch(event,object,webView,param,activity);
    }

    @Override
    public final void onPause(JSONObject object, WebView webView, Object extra, Activity activity) {
        String event = StringFog.decrypt("","");
        dispatch(event,object,webView,(Object)extra,activity);
    }

    @Override
    public final void onLoad(JSONObject object, WebView webView, Activity activity) {
        String event = StringFog.decrypt("","");
        Object param = null;
        dispatch(event,object,webView,param,activity);
    }

    @Override
    public final void onBackPressed(JSONObject object, WebView webView, Object extra, Activity activity) {
        String event = StringFog.decrypt("","");
        dispatch(event,object,webView,(Object)extra,activity);
    }
}
