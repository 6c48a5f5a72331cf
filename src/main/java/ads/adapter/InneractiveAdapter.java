/*
 * Describes the Inneractive SDK: its name and version strings, InneractiveAdManager.class as the
 * marker class, and a factory for its handler.
 */
package ads.adapter;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.ironsource.adqualitysdk.sdk.StringFog;

public final class InneractiveAdapter extends SdkDescriptor {
    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return InneractiveAdManager.class;
    }

    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final NetworkHandler createAdapter() {
        return new SpotHolder(StringFog.decrypt("", ""));
    }
}
