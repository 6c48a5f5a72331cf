/*
 * Callable that wraps the WeakHashMap in its first argument in a WeakMapWrapper bound to the
 * owning FacebookAdsHost and the call context.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;
import java.util.WeakHashMap;

public final class WeakMapFunction implements u575 {
    public final FacebookAdsHost owner;

    public WeakMapFunction(FacebookAdsHost owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList args, CallContext callContext) {
        FacebookAdsHost owner = this.owner;
        WeakHashMap map = (WeakHashMap) args.get(0);
        // Only checks that owner is non-null; the result is unused.
        owner.getClass();
        return new WeakMapWrapper(owner, map, callContext);
    }
}
