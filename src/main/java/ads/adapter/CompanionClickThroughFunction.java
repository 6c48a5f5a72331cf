/*
 * Callable that reads the companionClickThrough field from a Smaato VastCompanionScenario passed
 * as its first argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.smaato.sdk.video.vast.model.VastCompanionScenario;

import java.util.ArrayList;

public final class CompanionClickThroughFunction implements u575 {
    public final AdResponseHolder owner;

    public CompanionClickThroughFunction(AdResponseHolder p) {
        owner = p;
    }

    @Override
    public final Object a(ArrayList args, CallContext callContext) {
        AdResponseHolder owner = this.owner;
        // The first argument must be a VastCompanionScenario. Another type throws
        // ClassCastException, and an empty list throws IndexOutOfBoundsException.
        VastCompanionScenario scenario = (VastCompanionScenario) args.get(0);
        owner.getClass();
        return scenario.companionClickThrough;
    }
}
