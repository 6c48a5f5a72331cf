/*
 * Callback for a request that sends a batch of report items. A transport error goes to a
 * RequestErrorTask on the TaskExecutor. A response with a 2xx status logs the sent JSON, then
 * posts an EventDispatchTask for each item's payload to the shared handler, then submits a
 * RequestSuccessTask. Any other status submits a RequestFailureTask after its own handling.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1606;

public final class EventCallback implements u1606 {
    public final AdDataBundle owner;

    public EventCallback(AdDataBundle owner) {
        this.owner = owner;
    }

    @Override
    public final void a(NetworkResponse response, String errorMsg) {
        // Error handling is handed to the TaskExecutor rather than done on the calling thread.
        TaskExecutor.submit(new RequestErrorTask(this, response, errorMsg));
    }

    @Override
    public final void b(NetworkResponse networkResponse) {
        ResponseMeta responseMeta = networkResponse.meta;
        int statusCode = responseMeta.code;
        String statusMsg = responseMeta.message;
        String TAG;
        if (statusCode < 200 || statusCode > 299) {
            // A 403 wraps each pending task of the owner's owner in an EnableTrackingTask and
            // submits it. The lock on that owner is held while pendingTasks is iterated. Other
            // non-2xx codes are logged as a warning with the code and message, such as "500
            // Internal Server Error".
            if (statusCode == 403) {
                synchronized (this.owner.owner) {
                    for (Object task : this.owner.owner.pendingTasks) {
                        TaskExecutor.submit(new EnableTrackingTask((ProcessCheckTask) task));
                    }
                }
            } else {
                AdQualityLogger.logWarning(StringFog.decrypt("", ""),
                        StringFog.decrypt("", "") + statusCode + " " + statusMsg);
            }
            TaskExecutor.submit(new RequestFailureTask(this, networkResponse, statusCode, statusMsg));
            return;
        }
        TAG = StringFog.decrypt("", "");
        AdQualityLogger.logDetails(TAG, TAG, StringFog.decrypt("", ""), this.owner.jsonArray, true);
        for (Object item : this.owner.items) {
            ReportItem reportItem = (ReportItem) item;
            CacheEntry cache = this.owner.owner.cache;
            MessagePayload messagePayload = reportItem.payload;

            cache.getClass();
            EventDispatcher2.getHandler().post(new EventDispatchTask(cache, messagePayload));
        }
        TaskExecutor.submit(new RequestSuccessTask(this, networkResponse));
    }
}
