/*
 * A task that reads how many entries the storage backend holds under the sender's name plus a
 * decrypted suffix. While that count is at most 10000, it writes the payload's json and id into
 * one JSON string and stores it under the sender name followed by the payload id. The callback, if
 * present, then runs through TaskExecutor.runTask.
 */
package ads.adapter;

import android.text.TextUtils;

import com.ironsource.adqualitysdk.sdk.StringFog;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendReportTask extends SafeRunnable {

  public final CacheEntry sender;

  public final MessagePayload payload;

  public final ErrorInfo callback;

  public SendReportTask(CacheEntry sender, MessagePayload payload, ErrorInfo errorInfo) {
    this.sender = sender;
    this.payload = payload;
    this.callback = errorInfo;
  }

  @Override
  public final void doRun() {
    CacheEntry entry = this.sender;
    EventDispatcher2 handler = entry.handler;
    String suffix = StringFog.decrypt("", "");
    String countKey = entry.name + suffix;
    Storage storage = handler.storage;
    storage.getClass();
    int i = 0;
    try {
      // Any failure while counting leaves the count at 0, so the payload is stored.
      i = storage.backend.count(countKey);
    } catch (Throwable th) {
    }
    CacheEntry entry2 = this.sender;
    entry2.getClass();
    // The payload is only stored while the stored count is within the limit
    if (i <= 10000) {
      String id = this.payload.id;
      String key = entry2.name + id;
      // An empty key logs an error and returns without running the callback.
      if (TextUtils.isEmpty(key)) {
        AdQualityLogger.logError(
            CacheEntry.getTag(this.sender),
            StringFog.decrypt("", ""),
            StringFog.decrypt("", ""),
            null,
            null,
            true);
        return;
      }
      String payloadToReport;
      try {
        MessagePayload messagePayload = this.payload;
        messagePayload.getClass();
        JSONObject jSONObject = new JSONObject();
        jSONObject.put(StringFog.decrypt("", ""), messagePayload.json);
        jSONObject.put(StringFog.decrypt("", ""), messagePayload.id);
        payloadToReport = jSONObject.toString();
      } catch (JSONException e) {
        // A JSON failure also returns before the callback runs, and nothing is stored.
        return;
      }
      AdQualityLogger.logInfo(
          CacheEntry.getTag(this.sender),
          StringFog.decrypt("", ""),
          StringFog.decrypt("", ""),
          payloadToReport,
          true);
      this.sender.handler.put(key, payloadToReport);
    }
    // This point is reached both after storing and when the count is over the limit, so the
    // callback still runs when the payload is dropped.
    ErrorInfo errorInfo = this.callback;
    if (errorInfo != null) {
      TaskExecutor.runTask(errorInfo);
    }
  }
}
