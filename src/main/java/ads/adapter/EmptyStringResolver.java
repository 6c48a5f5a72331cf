/*
 * Ignores its arguments and context and returns the result of StringFog.decrypt on its two fixed
 * arguments.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class EmptyStringResolver
implements u575 {
    public final ResolverHost source;

    public EmptyStringResolver(ResolverHost resolverHost) {
        this.source = resolverHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        // Dereferencing the host makes a null host fail with NullPointerException before the
        // decrypt call.
        this.source.getClass();
        return StringFog.decrypt("", "");
    }
}
