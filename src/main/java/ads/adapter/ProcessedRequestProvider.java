/*
 * Adapts an ad spot argument to its current processed request for a u575 caller, taking the spot
 * from the first argument slot.
 */
package ads.adapter;

import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class ProcessedRequestProvider implements u575 {
    public final SpotHolder owner;

    public ProcessedRequestProvider(SpotHolder spotHolder) {
        this.owner = spotHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        SpotHolder spotHolder = this.owner;
        // A missing or wrongly typed first element fails here, before the owner is touched.
        InneractiveAdSpot inneractiveAdSpot = (InneractiveAdSpot) arrayList.get(0);
        spotHolder.getClass();
        return inneractiveAdSpot.getCurrentProcessedRequest();
    }
}
