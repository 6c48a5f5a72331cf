/*
 * Answers a u575 call with the global Smaato publisher id, ignoring both the argument list and the
 * call context.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.smaato.sdk.core.SmaatoSdk;

import java.util.ArrayList;

public final class PublisherIdProvider implements u575 {
    public final AdResponseHolder owner;

    public PublisherIdProvider(AdResponseHolder adResponseHolder) {
        this.owner = adResponseHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        // This throws NullPointerException when the provider was built with a null holder.
        this.owner.getClass();
        return SmaatoSdk.getPublisherId();
    }
}
