/*
 * Returns the seller id from a BidMachine RequestExtension given as the first argument; the stored
 * AdContext is referenced only by a getClass call, which fails at once on null.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import io.bidmachine.protobuf.RequestExtension;

import java.util.ArrayList;

public final class SellerIdReader implements u575 {
    public final AdContext helper;

    public SellerIdReader(AdContext adContext) {
        this.helper = adContext;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdContext adContext = this.helper;
        RequestExtension requestExtension = (RequestExtension) arrayList.get(0);
        adContext.getClass();
        return requestExtension.getSellerId();
    }
}
