/*
 * Describes the Ogury rewarded-ad SDK: its name and version strings, OguryReward.class as the
 * marker class, and a handler factory.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ogury.ad.OguryReward;

public final class OguryRewardAdapter extends SdkDescriptor {
    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return OguryReward.class;
    }

    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final NetworkHandler createAdapter() {
        return new OguryNetworkHandler(StringFog.decrypt("", ""));
    }
}
