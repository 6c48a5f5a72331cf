/*
 * Pairs a key and a name with an EventDispatcher2, builds a prefixed key string, and hands results
 * to the dispatcher's shared handler as a SendReportTask.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

public final class CacheEntry {
    public final String name;
    public final String key;
    public final EventDispatcher2 handler;

    static {
        StringFog.decrypt("", "");
    }

    public CacheEntry(EventDispatcher2 eventDispatcher2, String str, String str2) {
        this.name = str2;
        this.key = str;
        this.handler = eventDispatcher2;
    }

    public static String buildKey(CacheEntry cacheEntry) {
        cacheEntry.getClass();
        // The prefix goes before the entry's key, and the builder is then passed to
        // MessageFormatter2.build.
        return MessageFormatter2.build("", "", new StringBuilder().append(StringFog.decrypt("", "")).append(cacheEntry.key));
    }

    public final void postResult(MessagePayload messagePayload, ErrorInfo errorInfo) {
        synchronized (this) {
        }
        // The task is posted rather than run here, so postResult returns before the report is
        // sent.
        EventDispatcher2.getHandler().post(new SendReportTask(this, messagePayload, errorInfo));
    }
}
