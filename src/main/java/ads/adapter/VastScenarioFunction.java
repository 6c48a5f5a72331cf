/*
 * Callable that returns the vastScenario field of the Smaato VastParsingResult passed as its first
 * argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.smaato.sdk.video.ad.VastParsingResult;

import java.util.ArrayList;

public final class VastScenarioFunction implements u575{
    public final AdResponseHolder owner;

    public VastScenarioFunction(AdResponseHolder adResponseHolder) {
        this.owner = adResponseHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext){
        AdResponseHolder ownerObject = this.owner;
        VastParsingResult vastParsingResult = (VastParsingResult)arrayList.get(0);
        // Only checks that owner is non-null, after the argument is cast; the result is unused.
        ownerObject.getClass();
        return vastParsingResult.vastScenario;
    }
}
