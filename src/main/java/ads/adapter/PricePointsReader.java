/*
 * Reads the price points that a DTBAdResponse reports for a given DTBAdSize, with the response and
 * the size supplied as the first and second arguments. The PriceHelper field is only checked
 * through getClass.
 */
package ads.adapter;

import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class PricePointsReader implements u575 {
    public final PriceHelper helper;

    public PricePointsReader(PriceHelper priceHelper) {
        this.helper = priceHelper;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        PriceHelper priceHelper = this.helper;
        DTBAdResponse dTBAdResponse = (DTBAdResponse) arrayList.get(0);
        DTBAdSize dTBAdSize = (DTBAdSize) arrayList.get(1);
        priceHelper.getClass();
        return dTBAdResponse.getPricePoints(dTBAdSize);
    }
}
