/*
 * Adapts a VAST wrapper argument to its ad tag URI for a u575 caller, reading the wrapper from the
 * first argument slot.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.models.vast.Wrapper;

public final class VastTagUriProvider implements u575 {
    public final VastHolder owner;

    public VastTagUriProvider(VastHolder vastHolder) {
        this.owner = vastHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        VastHolder vastHolder = this.owner;
        // An empty list or a first element that is not a Wrapper throws before any value is read.
        Wrapper wrapper = (Wrapper) arrayList.get(0);
        vastHolder.getClass();
        return wrapper.getVastAdTagURI();
    }
}
