/*
 * A callback that looks up a state entry in the MainThreadServices map by a decrypted key. If that
 * entry contains the stored placement id, it switches the host's AdQualityCore on.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1d34;

public final class AdStateUpdater implements u1d34 {
    public final SdkInitTask host;
    public final String placementId;

    public AdStateUpdater(SdkInitTask host, String placementId) {
        this.host = host;
        this.placementId = placementId;
    }

    @Override
    public final void a() {
        SdkContext instance = SdkContext.getInstance();
        String decrypt = StringFog.decrypt("", "");
        String str = this.placementId;
        // This cast assumes the SdkContext singleton is a MainThreadServices; any other
        // implementation throws ClassCastException.
        MainThreadServices services = (MainThreadServices) instance;
        AdStateEntry adStateHolder;
        // A null key skips the lookup, which leaves nothing to enable.
        if (decrypt != null) {
            adStateHolder = (AdStateEntry) services.getStateEntries().get(decrypt);
        } else {
            services.getClass();
            adStateHolder = null;
        }
        // Nothing happens when the key has no entry or the entry lacks the placement id. This
        // method only ever sets the core to true.
        if (adStateHolder != null && adStateHolder.contains(str)) {
            AdQualityCore adQualityCore = this.host.core;
            String str2 = AdQualityCore.TAG;
            adQualityCore.setEnabled(true);
        }
    }
}
