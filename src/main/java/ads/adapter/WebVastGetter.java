/*
 * A callback that reads its first argument as an InMobi Ad model and returns its getWebVast()
 * result. The CallContext is ignored.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class WebVastGetter implements u575 {
    public final InMobiAdapter owner;

    public WebVastGetter(InMobiAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        InMobiAdapter adapter = this.owner;
        com.inmobi.media.ads.network.common.model.Ad ad = (com.inmobi.media.ads.network.common.model.Ad) arrayList.get(0);
        // Throws NullPointerException when the owner is null, before the value is read.
        adapter.getClass();
        return ad.getWebVast();
    }
}
