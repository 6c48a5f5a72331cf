/*
 * Returns the ad parameter of the FiveAdInterface given as the first call argument.
 */
package ads.adapter;

import com.five_corp.ad.FiveAdInterface;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdParameterAccessor implements u575 {
    public final FiveAdHolder adParameterSource;

    public AdParameterAccessor(FiveAdHolder fiveAdHolder) {
        this.adParameterSource = fiveAdHolder;
    }

    @Override
    public Object a(ArrayList arrayList, CallContext callContext) {
        // Element 0 must be a FiveAdInterface; an empty list throws IndexOutOfBoundsException and
        // another type throws ClassCastException.
        FiveAdInterface fiveAdInterface = (FiveAdInterface) arrayList.get(0);
        return fiveAdInterface.getAdParameter();
    }
}
