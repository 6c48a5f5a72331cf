/*
 * Sets a FiveAdViewEventListener on a FiveAdInterface, reading both from the argument list, and
 * returns null.
 */
package ads.adapter;

import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdViewEventListener;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class ViewEventListenerSetter
implements u575 {
    public final FiveAdHolder source;

    public ViewEventListenerSetter(FiveAdHolder fiveAdHolder) {
        this.source = fiveAdHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        FiveAdHolder fiveAdHolder = this.source;
        FiveAdInterface fiveAd = (FiveAdInterface)arrayList.get(0);
        // The ad must be at index 0 and the listener at index 1, or the cast throws
        // ClassCastException. A null listener is passed through unchanged.
        FiveAdViewEventListener listener = (FiveAdViewEventListener)arrayList.get(1);
        fiveAdHolder.getClass();
        fiveAd.setViewEventListener(listener);
        return null;
    }
}
