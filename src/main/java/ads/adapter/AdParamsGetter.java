/*
 * Returns the ad params of the AdParams object passed as the first argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.response.AdParams;

public final class AdParamsGetter implements u575 {
    public final VastHolder vastHolder;

    public AdParamsGetter(VastHolder vastHolder) {
        this.vastHolder = vastHolder;
    }

    @Override // com.ironsource.adqualitysdk.sdk.i.u575
    public final Object a(ArrayList arrayList, CallContext lg) {
        VastHolder vastHolder = this.vastHolder;
        // An empty list throws IndexOutOfBoundsException, and a first element of another type
        // throws ClassCastException.
        AdParams adParams = (AdParams) arrayList.get(0);
        // A null host fails here with NullPointerException.
        vastHolder.getClass();
        return adParams.getAdParams();
    }
}
