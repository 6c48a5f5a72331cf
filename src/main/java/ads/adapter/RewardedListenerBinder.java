/*
 * Attaches an event listener to a rewarded ad for a u575 caller, with the ad in argument slot zero
 * and the listener in slot one, and returns null.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.yandex.mobile.ads.rewarded.RewardedAd;
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener;

import java.util.ArrayList;

public final class RewardedListenerBinder implements u575 {
    public final InterstitialAdHolder owner;

    public RewardedListenerBinder(InterstitialAdHolder interstitialAdHolder) {
        this.owner = interstitialAdHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        InterstitialAdHolder interstitialAdHolder = this.owner;
        RewardedAd rewardedAd = (RewardedAd) arrayList.get(0);
        // Both casts and the owner's null check run before the listener is set, so a bad argument
        // leaves the ad untouched.
        RewardedAdEventListener rewardedAdEventListener = (RewardedAdEventListener) arrayList.get(1);
        interstitialAdHolder.getClass();
        rewardedAd.setAdEventListener(rewardedAdEventListener);
        return null;
    }
}
