/*
 * Describes the myTarget SDK: its name and version strings, MyTargetManager.class as the marker
 * class, and a handler factory.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.my.target.common.MyTargetManager;

public final class MyTargetAdapter extends SdkDescriptor {
    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return MyTargetManager.class;
    }

    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final NetworkHandler createAdapter() {
        return new MyTargetNetworkHandler(StringFog.decrypt("", ""));
    }
}
