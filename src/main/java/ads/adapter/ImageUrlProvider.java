/*
 * Adapts a campaign argument to its image URL for a u575 caller, taking the campaign from the
 * first argument slot.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class ImageUrlProvider implements u575 {
    public final CampaignHolder owner;

    public ImageUrlProvider(CampaignHolder campaignHolder) {
        this.owner = campaignHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        CampaignHolder campaignHolder = this.owner;
        // An empty list throws IndexOutOfBoundsException, and a first element that is not a
        // CampaignEx throws ClassCastException.
        CampaignEx ex = (CampaignEx) arrayList.get(0);
        campaignHolder.getClass();
        return ex.getImageUrl();
    }
}
