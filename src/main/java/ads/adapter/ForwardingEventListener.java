/*
 * Sends each ad event to two listeners. The primary listener is called directly on the calling
 * thread. For the secondary listener, the same arguments are wrapped in a task for that event type
 * and posted through TaskExecutor. Because the secondary call is deferred, it runs after the
 * primary returns and receives the same JSONObject, including any changes the primary made to it.
 * The ListenerHub argument is not kept.
 */
package ads.adapter;

import android.view.View;
import android.webkit.WebView;

import org.json.JSONObject;

public final class ForwardingEventListener extends AdEventListener {
    public final AdEventListener primary;
    public final AdEventListener secondary;

    public ForwardingEventListener(ListenerHub hub, AdEventListener c, AdEventListener c2) {
        this.primary = c;
        this.secondary = c2;
    }

    @Override
    public final void onImpression(JSONObject jSONObject, WebView webView, View view) {
        // The primary runs first and synchronously; if it throws, the secondary task is never
        // posted.
        this.primary.onImpression(jSONObject, webView, view);
        AdEventListener c = this.secondary;
        // Since the call is posted, the secondary's timing depends on TaskExecutor rather than on
        // this caller.
        TaskExecutor.post(new ImpressionForwardTask(c, jSONObject, webView, view));
    }

    @Override
    public final void onClick(JSONObject jSONObject, WebView webView, View view) {
        this.primary.onClick(jSONObject, webView, view);
        AdEventListener c = this.secondary;
        TaskExecutor.post(new ClickForwardTask(c, jSONObject, webView, view));
    }

    @Override
    public final void onExpand(JSONObject jSONObject, WebView webView, com.ironsource.adqualitysdk.sdk.i.D_2 q2, View view) {
        // onExpand and onTouch also pass their extra D_2 argument through unchanged to both
        // listeners.
        this.primary.onExpand(jSONObject, webView, q2, view);
        AdEventListener c = this.secondary;
        TaskExecutor.post(new ExpandForwardTask(c, jSONObject, webView, q2, view));
    }

    @Override
    public final void onLoad(JSONObject jSONObject, WebView webView, View view) {
        this.primary.onLoad(jSONObject, webView, view);
        AdEventListener c = this.secondary;
        TaskExecutor.post(new LoadForwardTask(c, jSONObject, webView, view));
    }

    @Override
    public final void onError(JSONObject jSONObject, WebView webView, View view) {
        this.primary.onError(jSONObject, webView, view);
        AdEventListener c = this.secondary;
        TaskExecutor.post(new ErrorForwardTask(c, jSONObject, webView, view));
    }

    @Override
    public final void onTouch(JSONObject jSONObject, WebView webView, com.ironsource.adqualitysdk.sdk.i.D_2 q2, View view) {
        this.primary.onTouch(jSONObject, webView, q2, view);
        AdEventListener c = this.secondary;
        TaskExecutor.post(new TouchForwardTask(c, jSONObject, webView, q2, view));
    }

    @Override
    public final void onStateChange(JSONObject jSONObject, WebView webView, AdViewState state, View view) {
        // Both listeners receive the same AdViewState object.
        this.primary.onStateChange(jSONObject, webView, state, view);
        AdEventListener c = this.secondary;
        TaskExecutor.post(new StateChangeForwardTask(c, jSONObject, webView, state, view));
    }

    @Override
    public final void onRender(JSONObject jSONObject, WebView webView, View view) {
        // onRender follows the same pattern: the direct call comes first, then the posted
        // RenderForwardTask.
        this.primary.onRender(jSONObject, webView, view);
        AdEventListener c = this.secondary;
        TaskExecutor.post(new RenderForwardTask(c, jSONObject, webView, view));
    }
}
