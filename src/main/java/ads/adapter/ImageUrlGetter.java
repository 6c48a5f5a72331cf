/*
 * A callback that reads its first argument as an AdResponse and returns the value of its
 * getImageUrl(). The CallContext is ignored.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.smaato.sdk.core.mvvm.model.AdResponse;

import java.util.ArrayList;

public final class ImageUrlGetter implements u575 {
    public final AdResponseHolder owner;

    public ImageUrlGetter(AdResponseHolder owner) {
        this.owner = owner;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        AdResponseHolder adResponseHolder = this.owner;
        AdResponse adResponse = (AdResponse) arrayList.get(0);
        // Throws NullPointerException when the owner is null, before the URL is read.
        adResponseHolder.getClass();
        return adResponse.getImageUrl();
    }
}
