/*
 * Describes one SDK component by name, version and main class, IronSourceAdQuality, and creates a
 * NamedSdkAdapter for it.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.IronSourceAdQuality;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class AdQualityModule
        extends SdkDescriptor {

    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return IronSourceAdQuality.class;
    }

    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final SdkAdapter createAdapter() {
        // Each call builds a new adapter; no instance is reused.
        return new NamedSdkAdapter(StringFog.decrypt("", ""));
    }
}
