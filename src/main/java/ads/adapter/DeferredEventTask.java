/*
 * Captures a dispatcher, an event name and a data string so that the postEvent call runs later
 * through the SafeRunnable doRun hook rather than at construction.
 */
package ads.adapter;

public final class DeferredEventTask extends SafeRunnable {
    public final EventDispatcher2 dispatcher;
    public final String eventName;
    public final String data;

    public DeferredEventTask(EventDispatcher2 eventDispatcher2, String str, String str2) {
        this.dispatcher = eventDispatcher2;
        this.eventName = str;
        this.data = str2;
    }

    @Override
    public final void doRun() {
        EventDispatcher2 eventDispatcher2 = this.dispatcher;
        eventDispatcher2.postEvent(this.eventName, this.data);
        eventDispatcher2.getClass();
    }
}
