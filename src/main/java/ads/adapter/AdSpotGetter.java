/*
 * Returns the ad spot of the Fyber InneractiveAdViewUnitController passed as the first argument of
 * the u575 call.
 */
package ads.adapter;

import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdSpotGetter
implements u575 {
    public final SpotHolder source;

    public AdSpotGetter(SpotHolder spotHolder) {
        this.source = spotHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        SpotHolder spotHolder = this.source;
        // A first element of any other type throws ClassCastException.
        InneractiveAdViewUnitController controller = (InneractiveAdViewUnitController)arrayList.get(0);
        spotHolder.getClass();
        return controller.getAdSpot();
    }
}
