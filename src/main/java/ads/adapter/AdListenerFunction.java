/*
 * Callable that wraps its first argument, a Google Mobile Ads AdListener, in an AdListenerWrapper
 * tied to the owning AdManagerHost and the current call context.
 */
package ads.adapter;

import com.google.android.gms.ads.AdListener;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;
import java.util.Objects;

public final class AdListenerFunction implements u575 {
    public final AdManagerHost owner;

    public AdListenerFunction(AdManagerHost adManagerHost) {
        this.owner = adManagerHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext){
        // Arguments are evaluated left to right, so a missing owner fails in requireNonNull before
        // the listener is read.
        return new AdListenerWrapper(Objects.requireNonNull(this.owner), (AdListener) ViewUtils.getArgument(arrayList, 0, AdListener.class), callContext);
    }
}
