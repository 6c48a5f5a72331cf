/*
 * Attaches an InterstitialAdEventListener to an InterstitialAd, both taken from the argument list,
 * and returns null because the call yields no value.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;

import java.util.ArrayList;

public final class InterstitialListenerBinder2 implements u575 {
    public final InterstitialAdHolder binder;

    public InterstitialListenerBinder2(InterstitialAdHolder interstitialAdHolder) {
        this.binder = interstitialAdHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        InterstitialAdHolder binder = this.binder;
        InterstitialAd interstitialAd = (InterstitialAd) arrayList.get(0);
        // Arguments are positional: index 0 must be the ad and index 1 the listener, or the casts
        // throw ClassCastException.
        InterstitialAdEventListener interstitialAdEventListener = (InterstitialAdEventListener) arrayList.get(1);
        // getClass throws NullPointerException here if the constructor received null, before the
        // listener is set.
        binder.getClass();
        interstitialAd.setAdEventListener(interstitialAdEventListener);
        return null;
    }
}
