/*
 * A u575 callback that reads its first argument as an AppLovinAd and returns that ad's getSize()
 * result. The CallContext is not read.
 */
package ads.adapter;

import com.applovin.sdk.AppLovinAd;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdSizeGetter implements u575 {
    public final InterstitialHost owner;

    public AdSizeGetter(InterstitialHost owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList obj, CallContext callContext) {
        InterstitialHost host = this.owner;
        AppLovinAd ad = (AppLovinAd) obj.get(0);
        // Throws NullPointerException when the owner is null, before getSize is reached.
        host.getClass();
        return ad.getSize();
    }
}
