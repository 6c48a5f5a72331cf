/*
 * Returns the listener currently set on a RewardedVideoAd taken from the call arguments.
 */
package ads.adapter;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class RewardedVideoListenerResolver implements u575 {
    public final AdManagerHost host;

    public RewardedVideoListenerResolver(AdManagerHost host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        return ((RewardedVideoAd) ViewUtils.getArgument(args, 0, RewardedVideoAd.class)).getRewardedVideoAdListener();
    }
}
