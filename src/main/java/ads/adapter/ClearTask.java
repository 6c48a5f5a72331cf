/*
 * Disposes every tracked AdEntry of an AdManager inside a SafeRunnable, then clears and drops its
 * pending list and drops its entry list.
 */
package ads.adapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class ClearTask
extends SafeRunnable {
    public final AdManager state;

    public ClearTask(AdManager adManager) {
        this.state = adManager;
    }

    @Override
    public final void doRun() {
        ArrayList<AdEntry> arrayList = new ArrayList<AdEntry>();
        // Disposal walks a copy instead of the manager's own list. A null list leaves the copy
        // empty, so nothing is disposed.
        if (this.state.entries != null) {
            arrayList = new ArrayList<AdEntry>(this.state.entries);
        }
        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            ((AdEntry)iterator.next()).dispose();
        }
        List pending = AdManager.getPending(this.state);
        if (pending != null) {
            ((ArrayList)pending).clear();
        }
        // Both fields end up null, so later readers must treat null as having no entries.
        this.state.entries = null;
        this.state.pending = null;
    }
}
