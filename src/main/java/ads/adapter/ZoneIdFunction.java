/*
 * Callable that returns the zone id of the AppLovinAd passed as its first argument.
 */
package ads.adapter;

import com.applovin.sdk.AppLovinAd;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class ZoneIdFunction implements u575 {
    public final InterstitialHost owner;

    public ZoneIdFunction(InterstitialHost owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList object, CallContext callContext){
        InterstitialHost ownerObject = this.owner;
        // Only checks that owner is non-null, and this runs before the argument is read or cast.
        ownerObject.getClass();

        AppLovinAd appLovinAd = (AppLovinAd)object.get(0);
        return appLovinAd.getZoneId();
    }
}
