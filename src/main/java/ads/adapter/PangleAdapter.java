/*
 * Supplies AdapterBase with a fixed network name string and PAGSdk as the SDK class it targets.
 */
package ads.adapter;

import com.bytedance.sdk.openadsdk.api.init.PAGSdk;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class PangleAdapter extends AdapterBase {
    @Override
    public final String getNetworkName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return PAGSdk.class;
    }
}
