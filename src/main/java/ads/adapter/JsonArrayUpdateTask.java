/*
 * A task that builds a report with the ReportBuilder, attaches the stored JSONArray under a
 * decrypted key, and posts a ReportPostTask that carries the report.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonArrayUpdateTask extends SafeRunnable {
    public final ReportBuilder builder;

    public final boolean flag;

    public final JSONArray array;

    /**
     * This field is not read in doRun; ReportPostTask receives this task and can reach it from
     * there.
     */
    public final AdDataBundle bundle;

    public JsonArrayUpdateTask(ReportBuilder reportBuilder, boolean flag, JSONArray jSONArray, AdDataBundle ad) {
        this.builder = reportBuilder;
        this.flag = flag;
        this.array = jSONArray;
        this.bundle = ad;
    }

    @Override
    public final void doRun() throws JSONException {
        JSONObject report = this.builder.build(null, this.flag, false, false);
        try {
            report.put(StringFog.decrypt("", ""), this.array);
        } catch (JSONException e) {
            String decrypt = StringFog.decrypt("", "");
            AdQualityLogger.logError(decrypt, decrypt, StringFog.decrypt("", ""), e, null, false);
        }
        // The task passes itself so that the post step can reach its fields.
        TaskExecutor.post(new ReportPostTask(this, report));
    }
}
