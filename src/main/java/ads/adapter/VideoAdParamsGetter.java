/*
 * Returns the ad params of the VideoAdController passed as the first argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

import net.pubnative.lite.sdk.vpaid.VideoAdController;

public final class VideoAdParamsGetter implements u575 {
    public final VastHolder vastHolder;

    public VideoAdParamsGetter(VastHolder vastHolder) {
        this.vastHolder = vastHolder;
    }

    @Override // com.ironsource.adqualitysdk.sdk.i.u575
    public final Object a(ArrayList arrayList, CallContext lg) {
        VastHolder vastHolder = this.vastHolder;
        // An empty list or an element of another type throws IndexOutOfBoundsException or
        // ClassCastException.
        VideoAdController videoAdController = (VideoAdController) arrayList.get(0);
        // A null host throws NullPointerException here, before the controller is read.
        vastHolder.getClass();
        return videoAdController.getAdParams();
    }
}
