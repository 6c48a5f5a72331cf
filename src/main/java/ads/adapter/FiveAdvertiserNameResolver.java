/*
 * Returns the advertiser name from a FiveAdCustomLayout passed as the first call argument.
 */
package ads.adapter;

import com.five_corp.ad.FiveAdCustomLayout;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class FiveAdvertiserNameResolver implements u575 {
    public final FiveAdHolder host;

    public FiveAdvertiserNameResolver(FiveAdHolder host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        FiveAdCustomLayout layout = (FiveAdCustomLayout) args.get(0);
        return layout.getAdvertiserName();
    }
}
