/*
 * Reports one custom mediation revenue entry through the owner's reporter, converted by
 * RevenueHolder.toRevenueData into a single-element list, then marks the owner as reported.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.ISAdQualityCustomMediationRevenue;
import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Collections;

public final class RevenueReportTask extends SafeRunnable {
    public final RevenueHolder owner;
    public final ISAdQualityCustomMediationRevenue revenue;

    public RevenueReportTask(RevenueHolder owner, ISAdQualityCustomMediationRevenue revenue) {
        this.owner = owner;
        this.revenue = revenue;
    }

    @Override
    public final void doRun() {
        owner.reporter.report(StringFog.decrypt("", ""),
                Collections.singletonList(RevenueHolder.toRevenueData(owner, revenue)));
        // Set only after report returns; if report throws, reported stays false.
        owner.reported = true;
    }
}
