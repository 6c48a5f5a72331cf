/*
 * A task that checks whether the state entry for the SDK name lists the manager's ad unit id. If
 * it does, the task fills a fresh JSONObject through populate, records it in the manager's results
 * under the SDK name, and schedules CachedResultTask after the context's delay. Otherwise, it
 * starts an asynchronous AdLoadRunner whose outcome goes to a LoadResultCallback.
 */
package ads.adapter;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public final class LoadAdTask extends SafeRunnable {
    public final AdManager manager;
    public final String requestId;
    public final Context context;
    public final LinkedHashMap params;
    public final AdLoadListener listener;
    public final String sdkName;
    public final List items;

    /**
     * The constructor's argument order differs from the field order: the first String is the SDK
     * name and the second is the request id.
     */
    public LoadAdTask(AdManager adManager, String str, Context context, String str2, List list, LinkedHashMap linkedHashMap, AdLoadListener adLoadListener) {
        this.manager = adManager;
        this.sdkName = str;
        this.context = context;
        this.requestId = str2;
        this.items = list;
        this.params = linkedHashMap;
        this.listener = adLoadListener;
    }

    @Override
    public final void doRun() {
        SdkContext instance = SdkContext.getInstance();
        String adUnitId = this.manager.adUnitId;
        AdStateEntry adStateEntry = (AdStateEntry) ((MainThreadServices) instance).getStateEntries().get(this.sdkName);
        // A missing entry, or one without the ad unit id, takes the asynchronous path below.
        if (adStateEntry != null && adStateEntry.contains(adUnitId)) {
            JSONObject jSONObject = new JSONObject();
            this.manager.populate(this.sdkName, jSONObject);
            // Results are stored under the SDK name.
            AdManager.getResults(this.manager).put(this.sdkName, jSONObject);
            TaskExecutor.postDelayed(new CachedResultTask(this), SdkContext.getInstance().getDelay());
            // Returning here means no AdLoadRunner is started for this request.
            return;
        }
        TaskExecutor.runAsync(new AdLoadRunner(this.manager, this.sdkName, this.context, this.requestId, this.items, new LoadResultCallback(this)));
    }
}
