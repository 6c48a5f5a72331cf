/*
 * Returns the amount of a Reward passed as the first call argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.yandex.mobile.ads.rewarded.Reward;

import java.util.ArrayList;

public final class RewardAmountResolver implements u575 {
    public final InterstitialAdHolder host;

    public RewardAmountResolver(InterstitialAdHolder host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        Reward reward = (Reward) args.get(0);
        return reward.getAmount();
    }
}
