// Stand-in for androidx.recyclerview:recyclerview-selection (not served by the registry): the type
// of the selection keys, for saving a selection. This stand-in keeps the selection in memory only.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

public final class StorageStrategy<K> {

    private StorageStrategy() {
    }

    @NonNull
    public static StorageStrategy<Long> createLongStorage() {
        return new StorageStrategy<>();
    }
}
