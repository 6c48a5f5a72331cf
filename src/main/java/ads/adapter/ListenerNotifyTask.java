/*
 * When a() is called, takes a list from ListFactory.getAll() and posts to TaskExecutor a
 * ListenerNotifyRunnable carrying this task and that list.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.i.u14d5;

import java.util.ArrayList;

public final class ListenerNotifyTask implements u14d5 {
    public final AdRequestHolder owner;

    public ListenerNotifyTask(AdRequestHolder owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        final ArrayList arr = ListFactory.getAll();
        TaskExecutor.post(new ListenerNotifyRunnable(this, arr));
    }
}
