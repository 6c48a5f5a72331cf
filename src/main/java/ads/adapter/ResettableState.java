/*
 * Mutable state built on BaseState. Its reset returns every field, inherited ones included, to its
 * starting value, and the constructor calls reset so a new instance starts in that state.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.List;

public final class ResettableState
extends BaseState {
    public int count;
    public Class type;
    public boolean enabled;
    public List items;
    public int index;
    public final ArrayList entries = new ArrayList<>();

    static {
        StringFog.decrypt("", "");
    }

    public ResettableState() {
        this.reset();
    }

    public final void reset() {
        this.start = 0;
        this.end = 0;
        this.finished = false;
        this.offset = 0;
        this.type = null;
        this.count = 0;
        // After reset, enabled is true and index is -1, while the other numbers are 0 and the
        // references are null. The entries list is cleared in place rather than replaced.
        this.enabled = true;
        this.entries.clear();
        this.items = null;
        this.index = -1;
    }
}
