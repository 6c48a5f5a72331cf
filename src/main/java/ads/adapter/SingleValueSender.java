/*
 * A SafeRunnable task that reports one string to the core's AdManager under a fixed name, wrapped
 * in an immutable single-element list.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.Collections;

public final class SingleValueSender
extends SafeRunnable {
    public final ReportCallbacks owner;
    public final String value;

    public SingleValueSender(ReportCallbacks reportCallbacks, String value) {
        this.owner = reportCallbacks;
        this.value = value;
    }

    @Override
    public final void doRun() {
        this.owner.host.core.manager.report(StringFog.decrypt("", ""), Collections.singletonList(this.value));
    }
}
