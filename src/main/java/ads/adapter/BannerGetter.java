/*
 * A callback that reads its first argument as a protobuf adcom Ad.Display and returns its banner
 * message. The CallContext is ignored.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class BannerGetter implements u575 {
    public final AdContext owner;

    public BannerGetter(AdContext owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdContext context = this.owner;
        com.explorestack.protobuf.adcom.Ad.Display display = (com.explorestack.protobuf.adcom.Ad.Display) arrayList.get(0);
        // Throws NullPointerException when the owner is null, before the banner is read.
        context.getClass();
        return display.getBanner();
    }
}
