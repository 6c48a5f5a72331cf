/*
 * Callable that ignores its arguments and returns true exactly when the owning adapter's instance
 * field is non-null.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class NullCheckFunction implements u575 {
    public final SdkAdapter owner;

    public NullCheckFunction(SdkAdapter adapter) {
        this.owner = adapter;
    }

    @Override
    public final Object a(ArrayList args, CallContext callContext) {
        return this.owner.instance != null;
    }
}
