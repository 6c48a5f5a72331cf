/*
 * When run, posts a string to the handler of a CacheEntry, built by appending the payload id
 * directly after the entry name.
 */
package ads.adapter;

public final class EventDispatchTask extends SafeRunnable {
    public final CacheEntry context;
    public final MessagePayload payload;

    public EventDispatchTask(CacheEntry cacheEntry, MessagePayload messagePayload) {
        this.context = cacheEntry;
        this.payload = messagePayload;
    }

    @Override
    public final void doRun() {
        CacheEntry cacheEntry = this.context;
        EventDispatcher2 eventDispatcher2 = cacheEntry.handler;
        String str = this.payload.id;
        // No separator is added, so the name "ad" and the id "x1" post "adx1".
        StringBuilder sb = new StringBuilder();
        sb.append(cacheEntry.name);
        sb.append(str);
        eventDispatcher2.post(sb.toString());
    }
}
