/*
 * Returns the downloadable URLs of the Advertisement passed as the first argument.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u575;
import com.vungle.warren.model.Advertisement;

import java.util.ArrayList;

public final class AdvertisementUrlsGetter implements u575 {
    public final UrlHost urlHost;

    public AdvertisementUrlsGetter(UrlHost urlHost) {
        this.urlHost = urlHost;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext lg) {
        UrlHost urlHost = this.urlHost;
        Advertisement advertisement = (Advertisement) arrayList.get(0);
        // A null host throws NullPointerException here, before the advertisement is read.
        urlHost.getClass();
        return advertisement.getDownloadableUrls();
    }
}
