/*
 * Looks up a named asset on a PubNative Ad, with the ad as the first argument and the asset name
 * as the second, and returns Ad.getAsset's result unchanged.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

import net.pubnative.lite.sdk.models.Ad;

public final class AssetGetter
implements u575 {
    public final VastHolder source;

    public AssetGetter(VastHolder vastHolder) {
        this.source = vastHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        VastHolder vastHolder = this.source;
        Ad ad = (Ad)arrayList.get(0);
        String name = (String)arrayList.get(1);
        vastHolder.getClass();
        return ad.getAsset(name);
    }
}
