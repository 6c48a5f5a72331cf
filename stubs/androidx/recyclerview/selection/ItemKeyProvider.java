// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): maps
// adapter positions to selection keys and back.
package androidx.recyclerview.selection;

import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {

    /** The key of the item at this adapter position, or null. */
    @Nullable
    public abstract K getKey(int position);

    /** The adapter position of the item with this key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}
