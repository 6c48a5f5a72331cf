/*
 * Callback that takes an argument list and installs the AdListener at index 1 on the
 * AdManagerAdView at index 0, then returns null.
 */
package ads.adapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdManagerListenerBinder implements u575 {
    public final AdManagerHost holder;

    public AdManagerListenerBinder(AdManagerHost adManagerHost) {
        this.holder = adManagerHost;
    }

    @Override 
    public final Object a(ArrayList arrayList, CallContext context) {
        // Each argument is looked up by its index together with the class it is expected to have.
        AdManagerAdView adManagerAdView = (AdManagerAdView) ViewUtils.getArgument(arrayList, 0, AdManagerAdView.class);
        // Calling getClass on a null holder throws NullPointerException before the listener is
        // set.
        this.holder.getClass();
        adManagerAdView.setAdListener((AdListener) ViewUtils.getArgument(arrayList, 1, AdListener.class));
        return null;
    }
}
