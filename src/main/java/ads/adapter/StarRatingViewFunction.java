/*
 * Callable that fetches the star-rating view from the NativeAppInstallAdView that
 * ViewUtils.getArgument takes from the first argument slot.
 */
package ads.adapter;

import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class StarRatingViewFunction implements u575 {
    public final AdManagerHost owner;

    public StarRatingViewFunction(AdManagerHost adManagerHost) {
        this.owner = adManagerHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext){
        AdManagerHost ownerObject = this.owner;
        // Only checks that owner is non-null, before the argument is read; the result is unused.
        ownerObject.getClass();

        return ((NativeAppInstallAdView) ViewUtils.getArgument(arrayList, 0, NativeAppInstallAdView.class)).getStarRatingView();
    }
}
