/*
 * A callback that reads its first argument as a Placement and returns whether it is a rewarded
 * video. The CallContext is ignored.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.vungle.ads.internal.model.Placement;

import java.util.ArrayList;

public final class RewardedVideoCheck implements u575 {
    public final VungleAdapter owner;

    public RewardedVideoCheck(VungleAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        VungleAdapter adapter = this.owner;
        Placement placement = (Placement) arrayList.get(0);
        // Throws NullPointerException when the owner is null, before the check runs.
        adapter.getClass();
        return placement.isRewardedVideo();
    }
}
