/*
 * Attaches an AdMob AdListener to an AdView, reading both from the argument list through
 * ViewUtils.getArg, and returns null because the call produces no value.
 */
package ads.adapter;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdListenerSetter
implements u575 {
    public final AdManagerHost source;

    public AdListenerSetter(AdManagerHost adManagerHost) {
        this.source = adManagerHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        this.source.getClass();
        // The view must sit at index 0 and the listener at index 1.
        BaseAdView adView = (AdView)ViewUtils.getArg(arrayList, 0, AdView.class);
        this.source.getClass();
        adView.setAdListener((AdListener)ViewUtils.getArg(arrayList, 1, AdListener.class));
        return null;
    }
}
