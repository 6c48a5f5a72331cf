/*
 * Returns the numeric ad id of the AppLovin ad passed as the first element of the argument list.
 */
package ads.adapter;

import com.applovin.sdk.AppLovinAd;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdIdGetter
implements u575 {
    public final InterstitialHost source;

    public AdIdGetter(InterstitialHost interstitialHost) {
        this.source = interstitialHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        InterstitialHost interstitialHost = this.source;
        // A first element that is not an AppLovinAd throws ClassCastException, and an empty list
        // throws IndexOutOfBoundsException.
        AppLovinAd ad = (AppLovinAd)arrayList.get(0);
        interstitialHost.getClass();
        return ad.getAdIdNumber();
    }
}
