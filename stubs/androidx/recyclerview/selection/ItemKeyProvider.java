// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): finds the
// adapter position of a selection key.
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K> {

    /** The adapter position of the item with this key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}
