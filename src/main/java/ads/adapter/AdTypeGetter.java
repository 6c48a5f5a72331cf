/*
 * Returns the ad type of the CampaignEx passed as the first argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class AdTypeGetter implements u575 {
    public final CampaignHolder holder;

    public AdTypeGetter(CampaignHolder campaignHolder) {
        this.holder = campaignHolder;
    }

    @Override 
    public final Object a(ArrayList arrayList, CallContext context) {
        // An empty list or an element of another type throws IndexOutOfBoundsException or
        // ClassCastException.
        CampaignEx campaignEx = (CampaignEx) arrayList.get(0);
        this.holder.getClass();
        return campaignEx.getAdType();
    }
}
