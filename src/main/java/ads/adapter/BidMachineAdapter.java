/*
 * Describes one SDK integration. It reports BidMachine.class as the SDK class, returns decrypted
 * strings for the name and version, and supplies an AdContext adapter.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import io.bidmachine.BidMachine;

public final class BidMachineAdapter extends SdkDescriptor {
    @Override
    public final String getName() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final Class getSdkClass() {
        return BidMachine.class;
    }

    @Override
    public final String getVersion() {
        return StringFog.decrypt("", "");
    }

    @Override
    public final BaseAdContext createAdapter() {
        // Each call builds a fresh AdContext from a decrypted string; nothing is cached between
        // calls.
        return new AdContext(StringFog.decrypt("", ""));
    }
}
