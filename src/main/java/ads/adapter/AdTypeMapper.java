/*
 * Converts an ad type name, taken from the first element of the argument list, into the matching
 * Constants.AdType value, and returns null for names it does not recognize. The AdSdkBridge field
 * is used only through a getClass call.
 */
package ads.adapter;

import com.fyber.fairbid.internal.Constants;
import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdTypeMapper implements u575 {
    public final AdSdkBridge adapter;

    public AdTypeMapper(AdSdkBridge adapter) {
        this.adapter = adapter;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdSdkBridge adapter = this.adapter;
        String str = (String) arrayList.get(0);
        adapter.getClass();
        // Ad type names are matched by hash first, then by value.
        int index;
        // Distinct strings can share a hash, so each case still calls equals, and a hash match
        // without equal text gives -1.
        switch (str.hashCode()) {
            case -1372958932:
                index = str.equals(StringFog.decrypt("", "")) ? 2 : -1;
                break;
            case 433141802:
                index = str.equals(StringFog.decrypt("", "")) ? 0 : -1;
                break;
            case 543046670:
                index = str.equals(StringFog.decrypt("", "")) ? 3 : -1;
                break;
            case 1951953708:
                index = str.equals(StringFog.decrypt("", "")) ? 1 : -1;
                break;
            default:
                index = -1;
                break;
        }
        // Index 0 to 3 maps to UNKNOWN, BANNER, INTERSTITIAL and REWARDED in that order, and -1
        // falls to default and returns null.
        switch (index) {
            case 0:
                return Constants.AdType.UNKNOWN;
            case 1:
                return Constants.AdType.BANNER;
            case 2:
                return Constants.AdType.INTERSTITIAL;
            case 3:
                return Constants.AdType.REWARDED;
            default:
                return null;
        }
    }
}
