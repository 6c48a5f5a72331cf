/*
 * Callback that takes an AppLovinInterstitialAdDialog at index 0 and an AppLovinAdClickListener at
 * index 1, sets that listener on the dialog, and returns null.
 */
package ads.adapter;

import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAdClickListener;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class InterstitialClickBinder implements u575 {
    public final InterstitialHost owner;

    public InterstitialClickBinder(InterstitialHost interstitialHost) {
        this.owner = interstitialHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext lg) {
        InterstitialHost interstitialHost = this.owner;
        // The argument order is fixed: dialog first, listener second; any other order fails the
        // casts.
        AppLovinInterstitialAdDialog appLovinInterstitialAdDialog = (AppLovinInterstitialAdDialog) arrayList.get(0);
        AppLovinAdClickListener appLovinAdClickListener = (AppLovinAdClickListener) arrayList.get(1);
        // A null host throws NullPointerException before the listener is set.
        interstitialHost.getClass();
        appLovinInterstitialAdDialog.setAdClickListener(appLovinAdClickListener);
        return null;
    }
}
