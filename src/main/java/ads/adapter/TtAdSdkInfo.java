/*
 * Describes one SDK adapter by returning a fixed adapter name and TTAdSdk as its SDK class.
 */
package ads.adapter;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class TtAdSdkInfo
extends AdapterBase {
    @Override
    public final String getAdapterName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return TTAdSdk.class;
    }
}
