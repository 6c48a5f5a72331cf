/*
 * Extracts the tracking token of a Unity Ads AdObject, given as the first argument, and returns it
 * as a byte array through toByteArray; the TrackingHelper field is used only by getClass.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.unity3d.ads.core.data.model.AdObject;

import java.util.ArrayList;

public final class TrackingTokenReader implements u575 {
    public final TrackingHelper helper;

    public TrackingTokenReader(TrackingHelper trackingHelper) {
        this.helper = trackingHelper;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        TrackingHelper trackingHelper = this.helper;
        AdObject adObject = (AdObject) arrayList.get(0);
        trackingHelper.getClass();
        return adObject.getTrackingToken().toByteArray();
    }
}
