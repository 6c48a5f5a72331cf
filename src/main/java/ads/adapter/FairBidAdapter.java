/*
 * Describes the FairBid SDK: a name and a version string, FairBid.class as its marker class, and a
 * factory for its handler.
 */
package ads.adapter;

import com.fyber.FairBid;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class FairBidAdapter extends SdkDescriptor {
    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return FairBid.class;
    }

    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final NetworkHandler createAdapter() {
        return new AdSdkBridge(StringFog.decrypt("", ""));
    }
}
