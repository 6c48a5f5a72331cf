/*
 * Callable that returns the vastCompanionScenario field of the Smaato VastScenario given as its
 * first argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.smaato.sdk.video.vast.model.VastScenario;

import java.util.ArrayList;

public final class VastCompanionScenarioFunction implements u575 {
    public final AdResponseHolder parent;

    public VastCompanionScenarioFunction(AdResponseHolder p) {
        parent = p;
    }

    @Override
    public final Object a(ArrayList args, CallContext callContext) {
        AdResponseHolder p = this.parent;
        // Only checks that the parent is non-null; the result is discarded.
        p.getClass();
        return ((VastScenario) args.get(0)).vastCompanionScenario;
    }
}
