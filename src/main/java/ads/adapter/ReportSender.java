/*
 * Builds one JSON report from the current session and AdManager state, sends it through the core's
 * AdController, and queues a flush if the session asks for one. The report may carry true flags
 * for extras and limited tracking, and it holds the session tag, the time since SDK
 * initialization, the manager's own JSON and a nested object of its parameters. A JSON error is
 * logged through ErrorReporter, and the report is still sent with whatever had been added before
 * the error.
 */
package ads.adapter;

import android.content.Context;
import android.os.SystemClock;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class ReportSender
extends SafeRunnable {
    public final ReportOwner owner;
    public final boolean withExtras;

    public ReportSender(ReportOwner reportOwner, boolean withExtras) {
        this.owner = reportOwner;
        this.withExtras = withExtras;
    }

    @Override
    public final void doRun() {
        AdController adController = this.owner.context.wrapper.session.core.controller;
        String eventName = StringFog.decrypt("", "");
        SessionState session = this.owner.context.wrapper.session;
        String tag;
        // Without hasTag the tag is null. With hasTag but a null tag, a fixed fallback string is
        // used instead.
        if (session.hasTag) {
            tag = session.tag;
            if (tag == null) {
                tag = StringFog.decrypt("", "");
            }
        } else {
            tag = null;
        }
        AdManager adManager = this.owner.context.wrapper.session.core.manager;
        new ContextHelper(this.owner.context.wrapper.session.core.context);
        AdQualityCore adQualityCore = this.owner.context.wrapper.session.core;
        Context context = adQualityCore.context;
        boolean extras = this.withExtras;
        CoreFlags flags = AdQualityCore.buildFlags(adQualityCore);
        String reportTag = ReportTags.TAG;
        JSONObject report = new JSONObject();
        try {
            // Each flag is added only when true, so an absent key stands for false.
            if (extras) {
                report.put(StringFog.decrypt("", ""), true);
            }
            if (flags.trackingLimited) {
                report.put(StringFog.decrypt("", ""), true);
            }
            report.put(StringFog.decrypt("", ""), tag);
            // The elapsed time is added only when an init time was recorded. For example, init at
            // 10000 ms and now 12500 ms on SystemClock.elapsedRealtime reports 2500.
            long startTime = ((RuntimeState)SdkRuntime.getInstance()).initTime;
            if (startTime > 0L) {
                String key = StringFog.decrypt("", "");
                String timingTag = InitTiming.TAG;
                report.put(key, SystemClock.elapsedRealtime() - startTime);
            }
        }
        catch (JSONException jSONException) {
            String errorTag = ReportTags.TAG;
            ErrorReporter.logException(errorTag, errorTag, StringFog.decrypt("", ""), jSONException, null, false);
        }
        // Merges the manager's own JSON into the report, passing false as the merge flag.
        JsonUtils.merge(report, adManager.buildJson(), false);
        JSONObject paramsWrapper = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            HashMap map;
            // Only the read of the params map is synchronized. The keys are then copied into a
            // HashSet, and each value is read from a fresh snapshot rather than from the map.
            synchronized (adManager) {
                map = adManager.params;
            }
            Set keys = map.keySet();
            for (String key : new HashSet<String>(keys)) {
                // Each value is cast to String, so a non-string value throws ClassCastException,
                // which this catch does not handle.
                params.put(key, (String)adManager.snapshot().get(key));
            }
            paramsWrapper.put(StringFog.decrypt("", ""), params);
        }
        catch (JSONException jSONException) {
            String managerTag = AdManager.TAG;
            ErrorReporter.logException(managerTag, managerTag, StringFog.decrypt("", ""), jSONException, null, false);
        }
        JsonUtils.merge(report, paramsWrapper, false);
        adController.send(eventName, report);
        // The session is read again here, so the flush decision uses the session the wrapper holds
        // after sending.
        SessionState currentSession = this.owner.context.wrapper.session;
        if (currentSession.shouldFlush) {
            AdController flushController = currentSession.core.controller;
            flushController.getClass();
            TaskExecutor.execute(new FlushTask(flushController));
        }
    }
}
