/*
 * Callable that returns the placement type of the Facebook AdAdapter passed as its first argument.
 */
package ads.adapter;

import com.facebook.ads.internal.adapters.AdAdapter;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class PlacementTypeFunction implements u575 {
    public final FacebookAdsHost owner;

    public PlacementTypeFunction(FacebookAdsHost host) {
        this.owner = host;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext){
        FacebookAdsHost ownerObject = this.owner;
        AdAdapter adAdapter = (AdAdapter)arrayList.get(0);
        // This only throws when owner is null. It runs after the cast, so a wrong argument type
        // fails first.
        ownerObject.getClass();

        return adAdapter.getPlacementType();
    }
}
