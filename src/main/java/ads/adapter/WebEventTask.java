/*
 * Builds a JSON event holding the source id, a fixed source type, the event name and, for urgent
 * sources, a flag. It then hands that event to the source's event handler, together with the
 * source's web view, an optional bound view object and the payload.
 */
package ads.adapter;

import android.webkit.WebView;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.lang.ref.Reference;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebEventTask extends SafeRunnable {
    public final WebEventContext source;
    public final String eventName;
    public final Object payload;

    public WebEventTask(WebEventContext source, String eventName, Object payload) {
        this.source = source;
        this.eventName = eventName;
        this.payload = payload;
    }

    @Override
    public final void doRun() {
        final JSONObject eventObj = new JSONObject();
        try {
            eventObj.put(WebEventKeys.KEY_ID, source.id);
            eventObj.put(WebEventKeys.KEY_SOURCE_TYPE, StringFog.decrypt("", ""));
            eventObj.put(WebEventKeys.KEY_EVENT_NAME, eventName);
            if (source.urgent) {
                eventObj.put(WebEventKeys.KEY_FLAG, true);
            }
        } catch (JSONException e) {
            AdQualityLogger.error(StringFog.decrypt("", ""),
                    StringFog.decrypt("", "") + e.getLocalizedMessage());
        }
        final WebEventContext ctx = source;
        final WebEventHandler handler = ctx.eventSupport.support;
        final WebView webView = ctx.webView;
        final ViewBinding binding = handler.binding;
        Reference reference;
        com.ironsource.adqualitysdk.sdk.i.D_2 adView;
        if (binding != null && (reference = binding.target.reference) != null) {
            adView = (com.ironsource.adqualitysdk.sdk.i.D_2) reference.get();
        } else {
            adView = null;
        }
        handler.handleEvent(eventObj, webView, adView, payload);
    }
}
