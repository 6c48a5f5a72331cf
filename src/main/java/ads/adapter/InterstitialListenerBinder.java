/*
 * Attaches a listener to an interstitial ad for a u575 caller, taking the ad from argument slot
 * zero and the listener from slot one, and returns null.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import io.bidmachine.interstitial.InterstitialAd;
import io.bidmachine.interstitial.InterstitialListener;

import java.util.ArrayList;

public final class InterstitialListenerBinder implements u575 {
    public final AdContext owner;

    public InterstitialListenerBinder(AdContext adContext) {
        this.owner = adContext;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdContext adContext = this.owner;
        InterstitialAd interstitialAd = (InterstitialAd) arrayList.get(0);
        // The list needs at least two elements, and both casts run before setListener, so a
        // wrongly typed argument leaves the ad unchanged.
        InterstitialListener interstitialListener = (InterstitialListener) arrayList.get(1);
        adContext.getClass();
        interstitialAd.setListener(interstitialListener);
        return null;
    }
}
