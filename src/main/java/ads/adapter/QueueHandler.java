/*
 * Handles messages on the given Looper. Only message code 1 drains the pending events held by an
 * AdQualityContext, and every other code goes to the default Handler behavior.
 */
package ads.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class QueueHandler extends Handler {
    public final AdQualityContext queue;

    public QueueHandler(AdQualityContext adQualityContext, Looper looper) {
        super(looper);
        this.queue = adQualityContext;
    }

    @Override
    public final void handleMessage(Message message) {
        if (1 != message.what) {
            super.handleMessage(message);
            return;
        }
        AdQualityContext adQualityContext = this.queue;
        int size;
        QueuedEvent[] events;
        do {
            // The pending list is copied into an array and cleared while holding the shared lock,
            // so the copy and the clear happen as one step for any code that locks the same
            // object. An empty list returns at once.
            synchronized (adQualityContext.lock) {
                size = adQualityContext.pending.size();
                if (size <= 0) {
                    return;
                }
                events = new QueuedEvent[size];
                adQualityContext.pending.toArray(events);
                adQualityContext.pending.clear();
            }
        } while (size <= 0);
        QueuedEvent first = events[0];
        throw null;
    }
}
