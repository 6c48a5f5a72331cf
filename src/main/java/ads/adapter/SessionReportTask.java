/*
 * Posts to TaskExecutor a ReportEventTask carrying a fixed event name for the controller's report
 * callbacks. It then immediately sends a second fixed event with an empty JSON body through
 * sendEvent.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONObject;

public final class SessionReportTask extends SafeRunnable {
    public final AdController manager;

    public SessionReportTask(AdController manager) {
        this.manager = manager;
    }

    @Override
    public final void doRun() {
        final ReportCallbacks callbacks = manager.reportCallbacks;
        final String event = StringFog.decrypt("", "");
        TaskExecutor.post(new ReportEventTask(callbacks, event));
        manager.sendEvent(StringFog.decrypt("", ""), new JSONObject());
    }
}
