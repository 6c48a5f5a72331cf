/*
 * Installs the ChartboostDelegate passed as the first argument and returns null.
 */
package ads.adapter;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class DelegateSetter
implements u575 {
    public final ChartboostHolder source;

    public DelegateSetter(ChartboostHolder chartboostHolder) {
        this.source = chartboostHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        ChartboostHolder chartboostHolder = this.source;
        ChartboostDelegate delegate = (ChartboostDelegate)arrayList.get(0);
        chartboostHolder.getClass();
        // The setter is static, so the delegate applies to the Chartboost class as a whole rather
        // than to a single ad object.
        Chartboost.setDelegate(delegate);
        return null;
    }
}
