/*
 * A callback that takes a PresageInterstitial and a PresageInterstitialCallback from its first two
 * arguments, sets the callback on the interstitial and returns null.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

import java.util.ArrayList;

public final class InterstitialCallbackBinder implements u575 {
    public final PresageAdapter owner;

    public InterstitialCallbackBinder(PresageAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        PresageAdapter adapter = this.owner;
        PresageInterstitial presageInterstitial = (PresageInterstitial) arrayList.get(0);
        // The list needs at least two elements; a shorter list throws IndexOutOfBoundsException
        // here.
        PresageInterstitialCallback presageInterstitialCallback = (PresageInterstitialCallback) arrayList.get(1);
        // Throws NullPointerException when the owner is null, before the callback is set.
        adapter.getClass();
        presageInterstitial.setInterstitialCallback(presageInterstitialCallback);
        return null;
    }
}
