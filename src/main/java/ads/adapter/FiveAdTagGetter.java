package ads.adapter;

import com.five_corp.ad.FiveAdInterface;
import com.ironsource.adqualitysdk.sdk.i.u575;

import java.util.ArrayList;

public final class FiveAdTagGetter
implements u575 {
    public final FiveAdHolder source;

    public FiveAdTagGetter(FiveAdHolder fiveAdHolder) {
        this.source = fiveAdHolder;
    }

    @Override
    public final Object a(ArrayList arrayList, CallContext callContext) {
        FiveAdHolder fiveAdHolder = this.source;
        FiveAdInterface fiveAd = (FiveAdInterface)arrayList.get(0);
        fiveAdHolder.getClass();
        return fiveAd.getFiveAdTag();
    }
}
