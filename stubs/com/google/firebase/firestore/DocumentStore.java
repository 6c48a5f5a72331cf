// Part of the Firestore replacement in stubs/ (stands in for firebase-firestore): the documents of this
// machine's database, kept in memory by path, and the snapshot listeners that each write refreshes.
// A stored document is a map of stored values (see Values); writes replace the map, so a snapshot
// handed out earlier never changes. After each write the server's part of it runs (Triggers, in the
// Functions replacement).
package com.google.firebase.firestore;

import com.google.firebase.functions.Triggers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.UnaryOperator;

final class DocumentStore {
    /** Something that re-reads the store after each write and tells its listener when its result changed. */
    interface Watch {
        void refresh();
    }

    private final FirebaseFirestore firestore;
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch> watches = new ArrayList<>();

    DocumentStore(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    synchronized Map<String, Object> read(String documentPath) {
        return documents.get(documentPath);
    }

    /** The documents directly in the collection, by path. */
    synchronized Map<String, Map<String, Object>> collection(String collectionPath) {
        Map<String, Map<String, Object>> result = new TreeMap<>();
        String prefix = collectionPath + "/";
        for (Map.Entry<String, Map<String, Object>> doc : documents.entrySet()) {
            String path = doc.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                result.put(path, doc.getValue());
            }
        }
        return result;
    }

    /**
     * Replaces the document by what change makes of it (null: the document is missing, before or
     * after), then refreshes every watch and runs the server's part of the write. Listeners are called on
     * the writing thread, in order.
     */
    synchronized void write(String documentPath, UnaryOperator<Map<String, Object>> change) {
        Map<String, Object> before = documents.get(documentPath);
        Map<String, Object> after = change.apply(before);
        if (after == null) {
            documents.remove(documentPath);
        } else {
            documents.put(documentPath, after);
        }
        for (Watch watch : new ArrayList<>(watches)) {
            watch.refresh();
        }
        Triggers.written(firestore, documentPath, before, after);
    }

    synchronized void addWatch(Watch watch) {
        watches.add(watch);
        watch.refresh();
    }

    synchronized void removeWatch(Watch watch) {
        watches.remove(watch);
    }
}
