/*
 * Returns the ad zip value of a CampaignEx passed as the first call argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class AdZipResolver implements u575 {
    public final CampaignHolder host;

    public AdZipResolver(CampaignHolder host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        CampaignEx campaign = (CampaignEx) args.get(0);
        return campaign.getAdZip();
    }
}
