/*
 * Installs a BannerAdListener on an MBBannerView, both taken from the call arguments in that
 * order.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.mbridge.msdk.out.BannerAdListener;
import com.mbridge.msdk.out.MBBannerView;

import java.util.ArrayList;

public final class BannerListenerSetter implements u575 {
    public final CampaignHolder host;

    public BannerListenerSetter(CampaignHolder host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        MBBannerView view = (MBBannerView) args.get(0);
        BannerAdListener listener = (BannerAdListener) args.get(1);
        view.setBannerAdListener(listener);
        return null;
    }
}
