/*
 * Returns the package source of the CampaignEx passed as the first argument of the u575 call.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class PkgSourceGetter
implements u575 {
    public final CampaignHolder source;

    public PkgSourceGetter(CampaignHolder campaignHolder) {
        this.source = campaignHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        CampaignHolder campaignHolder = this.source;
        // A first element that is not a CampaignEx throws ClassCastException.
        CampaignEx campaign = (CampaignEx)arrayList.get(0);
        campaignHolder.getClass();
        return campaign.getPkgSource();
    }
}
