/*
 * Returns the current WebViewApp from its static accessor and ignores the call arguments.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.unity3d.services.core.webview.WebViewApp;

import java.util.ArrayList;

public final class WebViewAppResolver implements u575 {
    public final TrackingHelper host;

    public WebViewAppResolver(TrackingHelper host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        return WebViewApp.getCurrentApp();
    }
}
