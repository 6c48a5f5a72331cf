/*
 * Callable that returns the main image URI of the AppLovin native ad passed as its first argument.
 */
package ads.adapter;

import com.applovin.impl.sdk.nativeAd.AppLovinNativeAdImpl;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class MainImageUriFunction implements u575 {
    public final InterstitialHost owner;

    public MainImageUriFunction(InterstitialHost owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext){
        InterstitialHost ownerObject = this.owner;
        // Only checks that owner is non-null; the call's result is discarded.
        ownerObject.getClass();

        // An argument of another type throws ClassCastException here.
        AppLovinNativeAdImpl nativeAdImpl = (AppLovinNativeAdImpl)arrayList.get(0);
        return nativeAdImpl.getMainImageUri();
    }
}
