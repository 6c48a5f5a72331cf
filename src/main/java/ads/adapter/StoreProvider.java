/*
 * Adapts a FairBid ads config argument to its store field for a u575 caller, reading the config
 * from argument slot zero.
 */
package ads.adapter;

import com.fyber.FairBid;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class StoreProvider implements u575 {
    public final AdSdkBridge owner;

    public StoreProvider(AdSdkBridge adSdkBridge) {
        this.owner = adSdkBridge;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdSdkBridge adSdkBridge = this.owner;
        FairBid.AdsConfig adsConfig = (FairBid.AdsConfig) arrayList.get(0);
        adSdkBridge.getClass();
        // The public field is returned directly, so a null store comes back as null.
        return adsConfig.store;
    }
}
