/*
 * A callback that reads its first argument as a Reward and returns its type field. The CallContext
 * is ignored.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.my.target.ads.Reward;

import java.util.ArrayList;

public final class RewardGetter implements u575 {
    public final MyTargetAdapter owner;

    public RewardGetter(MyTargetAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList obj, CallContext callContext) {
        MyTargetAdapter adapter = this.owner;
        Reward reward = (Reward) obj.get(0);
        // Throws NullPointerException when the owner is null, before the field is read.
        adapter.getClass();
        return reward.type;
    }
}
