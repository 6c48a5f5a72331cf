/*
 * Takes an AdData and a field name as call arguments and returns that field's string value from
 * the ad data.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

import net.pubnative.lite.sdk.models.AdData;

public final class AdDataFieldResolver implements u575 {
    public final VastHolder host;

    public AdDataFieldResolver(VastHolder host) {
        this.host = host;
    }

    @Override
    public final Object a(ArrayList args, CallContext ctx) {
        AdData data = (AdData) args.get(0);
        String field = (String) args.get(1);
        return data.getStringField(field);
    }
}
