/*
 * Callable that ignores its arguments and returns AdRegistration.getAppKey() from the Amazon ads
 * library.
 */
package ads.adapter;

import com.amazon.device.ads.AdRegistration;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AppKeyFunction implements u575{
    public final PriceHelper owner;

    public AppKeyFunction(PriceHelper priceHelper) {
        this.owner = priceHelper;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext){
        PriceHelper ownerObject = this.owner;
        // The getClass() call only throws a NullPointerException when no owner was set; its result
        // is unused.
        ownerObject.getClass();

        return AdRegistration.getAppKey();
    }
}
