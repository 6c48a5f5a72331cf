/*
 * A callback that ignores its arguments and returns Chartboost.isWebViewEnabled().
 */
package ads.adapter;

import com.chartboost.sdk.Chartboost;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class WebViewEnabledCheck implements u575 {
    public final ChartboostAdapter owner;

    public WebViewEnabledCheck(ChartboostAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        // Throws NullPointerException when the owner is null.
        this.owner.getClass();
        return Chartboost.isWebViewEnabled();
    }
}
