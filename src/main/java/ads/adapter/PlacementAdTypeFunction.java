/*
 * Callable that returns the ad type of the FairBid Placement passed as its first argument.
 */
package ads.adapter;

import com.fyber.fairbid.sdk.placements.Placement;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class PlacementAdTypeFunction implements u575 {
    public final AdSdkBridge owner;

    public PlacementAdTypeFunction(AdSdkBridge bridge) {
        this.owner = bridge;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext){
        AdSdkBridge ownerObject = this.owner;
        Placement placement = (Placement)arrayList.get(0);
        // This only throws when owner is null. It runs after the cast, so a wrong argument type
        // fails first.
        ownerObject.getClass();

        return placement.getAdType();
    }
}
