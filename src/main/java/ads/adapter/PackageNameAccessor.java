/*
 * Returns the package name of the CampaignEx given as the first call argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.mbridge.msdk.foundation.entity.CampaignEx;

import java.util.ArrayList;

public final class PackageNameAccessor implements u575 {
    public final CampaignHolder campaignSource;

    public PackageNameAccessor(CampaignHolder campaignHolder) {
        this.campaignSource = campaignHolder;
    }

    @Override
    public Object a(ArrayList arrayList, CallContext callContext) {
        // Element 0 must be a CampaignEx; an empty list or an element of another type makes the
        // get or the cast throw.
        CampaignEx campaignEx = (CampaignEx) arrayList.get(0);
        return campaignEx.getPackageName();
    }
}
