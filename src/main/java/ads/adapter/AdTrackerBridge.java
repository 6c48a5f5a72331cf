/*
 * Adapts a one-argument call: element 0 of the argument list is cast to Ad and its type field is
 * returned, so a non-Ad element or an empty list throws.
 */
package ads.adapter;

import com.hyprmx.android.sdk.api.data.Ad;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class AdTrackerBridge implements u575 {
    public final AdTracker adTracker;

    public AdTrackerBridge(AdTracker adTracker) {
        this.adTracker = adTracker;
    }

    @Override
    public Object a(ArrayList args, CallContext ctx) {
        Ad ad = (Ad) args.get(0);
        return ad.type;
    }
}
