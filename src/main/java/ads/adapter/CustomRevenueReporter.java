/*
 * A SafeRunnable that, when run, turns a custom mediation revenue into an event with
 * RevenueHolder.buildRevenueEvent and sends it as a one-element list through the holder's client.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Collections;

public final class CustomRevenueReporter extends SafeRunnable {
    public final RevenueHolder owner;
    public final ISAdQualityCustomMediationRevenue revenue;

    public CustomRevenueReporter(RevenueHolder revenueHolder, ISAdQualityCustomMediationRevenue iSAdQualityCustomMediationRevenue) {
        super();
        this.owner = revenueHolder;
        this.revenue = iSAdQualityCustomMediationRevenue;
    }

    @Override
    public final void doRun() {
        RevenueHolder revenueHolder = this.owner;
        // An exception from building or sending is caught and reported by SafeRunnable.run rather
        // than reaching the executor.
        revenueHolder.client.send(StringFog.decrypt("", ""), Collections.singletonList(RevenueHolder.buildRevenueEvent(revenueHolder, this.revenue)));
    }
}
