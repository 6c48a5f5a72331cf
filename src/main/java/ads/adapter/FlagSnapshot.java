/*
 * Holds two boolean flags and a list as a fixed value, with equality, hashing and the text form
 * all derived from those three fields.
 */
package ads.adapter;

import com.ironsource.adqualitysdk.sdk.StringFog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class FlagSnapshot {
    public final boolean flagOne;
    public final boolean flagTwo;
    public final List items;

    public FlagSnapshot(boolean flagOne, boolean flagTwo, ArrayList arrayList) {
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        // The list is copied before it is wrapped, so later changes to the caller's list do not
        // show through the snapshot.
        this.items = Collections.unmodifiableList(new ArrayList(arrayList));
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Exact class comparison rather than instanceof, so only FlagSnapshot instances can
        // compare equal.
        if (obj == null || FlagSnapshot.class != obj.getClass()) {
            return false;
        }
        FlagSnapshot flagSnapshot = (FlagSnapshot) obj;
        if (this.flagOne != flagSnapshot.flagOne) {
            return false;
        }
        if (this.flagTwo != flagSnapshot.flagTwo) {
            return false;
        }
        return this.items.equals(flagSnapshot.items);
    }

    @Override
    public final int hashCode() {
        // With flagOne true and flagTwo false this gives (1*31+0)*31 = 961, plus the list's hash.
        return ((((this.flagOne ? 1 : 0) * 31) + (this.flagTwo ? 1 : 0)) * 31) + this.items.hashCode();
    }

    @Override
    public final String toString() {
        return StringFog.decrypt("", "") + this.flagOne + StringFog.decrypt("", "") + this.flagTwo + StringFog.decrypt("", "") + this.items + "}";
    }
}
