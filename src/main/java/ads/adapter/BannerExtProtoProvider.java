/*
 * Adapts a banner argument to its ext proto list for a u575 caller, taking the banner from the
 * first argument slot.
 */
package ads.adapter;

import com.explorestack.protobuf.adcom.Ad;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class BannerExtProtoProvider implements u575 {
    public final AdContext owner;

    public BannerExtProtoProvider(AdContext adContext) {
        this.owner = adContext;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdContext adContext = this.owner;
        // An empty argument list throws IndexOutOfBoundsException, and a first element that is not
        // a banner throws ClassCastException.
        Ad.Display.Banner banner = (Ad.Display.Banner) arrayList.get(0);
        adContext.getClass();
        return banner.getExtProtoList();
    }
}
