/*
 * Processes the outcome of a configuration request for MainThreadServices. On a 2xx code, b parses
 * the body and stores the normalized settings and a one-time value through tasks posted to the
 * EventDispatcher2 handler. It then adds clock stamps and installs the raw object with setConfig
 * and notifyConfigChanged. Other codes go to a, which logs the code and, unless the code is 403,
 * retries while the owner's retry count is below its maximum. Rescheduling goes through
 * scheduleRetry, with the interval read from the current config and falling back to the owner's
 * success or failure interval.
 */
package ads.adapter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;
import com.ironsource.adqualitysdk.sdk.i.u1606;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseHandler implements u1606 {
    public final MainThreadServices owner;
    public final Context context;
    public final ResponseCallback2 listener;

    public ResponseHandler(MainThreadServices mainThreadServices, Context context, ResponseCallback2 responseCallback2) {
        this.owner = mainThreadServices;
        this.context = context;
        this.listener = responseCallback2;
    }

    /**
     * Nothing is scheduled while the owner's callback is null; the check and the scheduling both
     * happen under the owner's lock.
     */
    public final void scheduleRetry(int i) {
        synchronized (this.owner) {
            if (this.owner.callback != null) {
                TaskExecutor.schedule(new RetryTask(this), i);
            }
        }
    }

    @Override
    public final void b(NetworkResponse networkResponse) {
        try {
            ResponseMeta responseMeta = networkResponse.meta;
            int i = responseMeta.code;
            String str = responseMeta.message;
            // Codes 200 through 299 count as success; 304, for example, takes the failure path and
            // returns early, which skips onRequestFinished and the rescheduling below.
            if (i < 200 || i > 299) {
                a(networkResponse, str);
                return;
            }
            // A null or empty body becomes an empty JSONObject, so every later read falls back to
            // its default.
            JSONObject jSONObject = !TextUtils.isEmpty(networkResponse.body) ? new JSONObject(networkResponse.body) : new JSONObject();
            if (jSONObject.optBoolean(StringFog.decrypt("", ""))) {
                SdkController.getInstance().reset();
            }
            String tag = StringFog.decrypt("", "");
            LogWriter.logJson(tag, tag, StringFog.decrypt("", ""), jSONObject, true);
            JSONObject settings = JsonUtils.normalize(jSONObject, false);
            MainThreadServices mainThreadServices = this.owner;
            long optLong = settings.optLong(StringFog.decrypt("", ""), 0);
            // The valueStored flag lets only the first successful response store this value; a
            // missing key stores "0".
            if (!mainThreadServices.valueStored) {
                EventDispatcher2 eventDispatcher2 = mainThreadServices.eventDispatcher;
                String str2 = MainThreadServices.VALUE_KEY;
                String value = "" + optLong;
                EventDispatcher2.getHandler().post(new PutValueTask(eventDispatcher2, str2, value));
                mainThreadServices.valueStored = true;
            }
            // The key is removed after its value has been read, so the persisted settings string
            // leaves it out.
            settings.remove(StringFog.decrypt("", ""));
            EventDispatcher2 dispatcher = this.owner.eventDispatcher;
            String settingsKey = StringFog.decrypt("", "");
            String settingsValue = settings.toString();
            EventDispatcher2.getHandler().post(new PutStringTask(dispatcher, settingsKey, settingsValue));
            String timeKey = StringFog.decrypt("", "");
            String str3 = Constants2.TAG;
            // Both timestamps go into the raw object, not into the normalized settings that were
            // just persisted.
            jSONObject.put(timeKey, Calendar.getInstance().getTimeInMillis());
            jSONObject.put(StringFog.decrypt("", ""), SystemClock.elapsedRealtime());
            long elapsed = networkResponse.elapsed;
            MainThreadServices mainThreadServices2 = this.owner;
            mainThreadServices2.getClass();
            if (jSONObject.has(StringFog.decrypt("", ""))) {
                try {
                    // Half of the request's elapsed time is added: a stored 1000 with elapsed 300
                    // becomes 1150, and integer division means elapsed 301 also adds 150.
                    jSONObject.put(StringFog.decrypt("", ""), jSONObject.optLong(StringFog.decrypt("", "")) + (elapsed / 2));
                } catch (JSONException unused) {
                }
            }
            this.owner.setConfig(jSONObject);
            this.owner.notifyConfigChanged();
        } catch (Exception e2) {
            String errorTag = StringFog.decrypt("", "");
            String errorMessage = StringFog.decrypt("", "");
            try {
                Logger.reportException(errorTag, errorMessage, e2, false, true, false);
            } catch (Throwable unused2) {
            }
        }
        this.owner.onRequestFinished();
        MainThreadServices mainThreadServices3 = this.owner;
        JSONObject config;
        synchronized (mainThreadServices3) {
            config = mainThreadServices3.config;
        }
        scheduleRetry(config.optInt(StringFog.decrypt("", ""), mainThreadServices3.successInterval));
        if (this.owner.shouldReport()) {
            MainThreadServices mainThreadServices4 = this.owner;
            // The report is made only when the retry counter equals the maximum exactly.
            if (mainThreadServices4.retryCount == mainThreadServices4.maxRetries()) {
                Logger.reportMessage(StringFog.decrypt("", ""), StringFog.decrypt("", ""), null, true);
            }
        }
    }

    @Override
    public final void a(NetworkResponse networkResponse, String str) {
        int code;
        // A null response counts as code -1, which is retried like any code other than 403.
        if (networkResponse != null) {
            code = networkResponse.meta.code;
        } else {
            code = -1;
        }
        String message = StringFog.decrypt("", "") + code;
        LogWriter.logStatus(StringFog.decrypt("", ""), message);
        // a 403 response is never retried
        if (code != 403) {
            MainThreadServices mainThreadServices = this.owner;
            // The post-increment compares the old count: with a maximum of 3, failures at counts
            // 0, 1 and 2 schedule retries and the fourth does not, though the counter keeps
            // rising.
            if (mainThreadServices.retryCount++ < mainThreadServices.maxRetries()) {
                MainThreadServices mainThreadServices2 = this.owner;
                JSONObject config;
                synchronized (mainThreadServices2) {
                    config = mainThreadServices2.config;
                }
                scheduleRetry(config.optInt(StringFog.decrypt("", ""), mainThreadServices2.failureInterval));
            }
        }
    }
}
