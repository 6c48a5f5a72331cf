// Replaces com.google.firebase.firestore.DocumentReference (firebase-firestore is served by no registry):
// one document of the Firestore replacement. Every operation is done at once on this machine's documents
// and returns a completed Task; update and set check their input as the real client does.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class DocumentReference {
    final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return Paths.lastSegment(path);
    }

    public String getPath() {
        return path;
    }

    public CollectionReference getParent() {
        return new CollectionReference(firestore, Paths.parent(path));
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, Paths.checked(Paths.child(path, collectionPath), true));
    }

    /**
     * The document is read at once from this machine's store and the Task is already complete;
     * there is no server or cache, and snapshot metadata is always reported as synced.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore, path, firestore.store.read(path)));
    }

    /** Replaces the document by data (an object or a map). */
    public Task<Void> set(Object data) {
        Map<String, Object> fields = ObjectMapper.encodeDocument(data);
        firestore.store.write(path, before -> fields);
        return Tasks.forResult(null);
    }

    public Task<Void> set(Object data, SetOptions options) {
        Map<String, Object> fields = ObjectMapper.encodeDocument(data);
        if (options.fields != null) {
            for (String field : options.fields) {
                if (Values.field(fields, field) == Values.MISSING) {
                    throw new IllegalArgumentException("Field '" + field + "' is specified in your field mask but not in your input data.");
                }
            }
        }
        firestore.store.write(path, before -> {
            Map<String, Object> after = Values.copyDocument(before);
            if (options.fields == null) {
                Values.merge(after, fields);
            } else {
                for (String field : options.fields) {
                    Values.setField(after, field, Values.field(fields, field));
                }
            }
            return after;
        });
        return Tasks.forResult(null);
    }

    /** Sets the given (dotted) fields of an existing document; fails with NOT_FOUND if there is none. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(): fields and values must come in pairs");
        }
        Map<String, Object> updates = new LinkedHashMap<>();
        updates.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            // Every other argument is cast to String, so passing a FieldPath throws
            // ClassCastException, whereas the SDK accepts either strings or field paths.
            updates.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(updates);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> updates = new LinkedHashMap<>();
        data.forEach((field, value) -> updates.put(field, ObjectMapper.encode(value)));
        boolean[] found = {false};
        firestore.store.write(path, before -> {
            if (before == null) {
                return null;
            }
            found[0] = true;
            Map<String, Object> after = Values.copyDocument(before);
            updates.forEach((field, value) -> Values.setField(after, field, value));
            return after;
        });
        return found[0] ? Tasks.forResult(null) : Tasks.forException(
                new FirebaseFirestoreException("No document to update: " + path, FirebaseFirestoreException.Code.NOT_FOUND));
    }

    public Task<Void> delete() {
        firestore.store.write(path, before -> null);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        DocumentStore.Watch watch = new DocumentStore.Watch() {
            private Map<String, Object> delivered;
            private boolean first = true;

            @Override
            public void refresh() {
                Map<String, Object> now = firestore.store.read(path);
                if (first || !Objects.equals(now, delivered)) {
                    first = false;
                    delivered = now;
                    listener.onEvent(new DocumentSnapshot(firestore, path, now), null);
                }
            }
        };
        // Registering refreshes the watch at once, so the first snapshot reaches the listener on
        // the calling thread before this method returns. Later snapshots arrive on whichever
        // thread writes. The SDK instead delivers events asynchronously, by default on the main
        // thread.
        firestore.store.addWatch(watch);
        return () -> firestore.store.removeWatch(watch);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DocumentReference && ((DocumentReference) other).firestore == firestore
                && ((DocumentReference) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
