/*
 * Returns the headline view of the NativeContentAdView given as the first call argument.
 */
package ads.adapter;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class HeadlineViewAccessor implements u575 {
    public final AdManagerHost nativeAdSource;

    public HeadlineViewAccessor(AdManagerHost gADNativeAdHolder) {
        this.nativeAdSource = gADNativeAdHolder;
    }

    @Override
    public Object a(ArrayList arrayList, CallContext callContext) {
        // Index 0 is read through ViewUtils.getArgument with NativeContentAdView as the expected
        // type.
        NativeContentAdView nativeContentAdView = (NativeContentAdView) ViewUtils.getArgument(arrayList, 0, NativeContentAdView.class);
        return nativeContentAdView.getHeadlineView();
    }
}
