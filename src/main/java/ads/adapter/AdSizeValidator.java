/*
 * Answers whether the AppLovin ad passed as the first argument is banner-style. It returns true
 * for the BANNER, LEADER and MREC sizes and false for any other size.
 */
package ads.adapter;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdSize;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdSizeValidator
implements u575 {
    public final InterstitialHost source;

    public AdSizeValidator(InterstitialHost interstitialHost) {
        this.source = interstitialHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        InterstitialHost interstitialHost = this.source;
        AppLovinAd ad = (AppLovinAd)arrayList.get(0);
        interstitialHost.getClass();
        // A null ad yields false instead of throwing. Sizes are compared by reference against the
        // three AppLovinAdSize constants.
        if (ad != null && (ad.getSize() == AppLovinAdSize.BANNER || ad.getSize() == AppLovinAdSize.LEADER || ad.getSize() == AppLovinAdSize.MREC)) {
            return true;
        }
        return false;
    }
}
