/*
 * Returns the appId field of a FairBid.AdsConfig passed as the first argument; the stored
 * AdSdkBridge is touched only by getClass, which throws if it is null.
 */
package ads.adapter;

import com.fyber.FairBid;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AppIdReader implements u575 {
    public final AdSdkBridge adapter;

    public AppIdReader(AdSdkBridge adapterRepository) {
        this.adapter = adapterRepository;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdSdkBridge adapterRepository = this.adapter;
        FairBid.AdsConfig config = (FairBid.AdsConfig) arrayList.get(0);
        adapterRepository.getClass();
        return config.appId;
    }
}
