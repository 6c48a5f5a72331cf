// Replaces com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is served by no registry):
// a document of the Firestore replacement as it was when read, or the news that it did not exist.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final FirebaseFirestore firestore;
    private final String path;
    /** The stored fields, or null if the document does not exist. */
    final Map<String, Object> data;

    DocumentSnapshot(FirebaseFirestore firestore, String path, Map<String, Object> data) {
        this.firestore = firestore;
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public String getId() {
        return Paths.lastSegment(path);
    }

    public DocumentReference getReference() {
        return new DocumentReference(firestore, path);
    }

    /** The document's fields, or null if it does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : Values.copyDocument(data);
    }

    /** The value of a (dotted) field: null, Boolean, Long, Double, String, Timestamp, GeoPoint, List or Map. */
    public Object get(String field) {
        Object value = data == null ? Values.MISSING : Values.field(data, field);
        return value == Values.MISSING ? null : Values.copy(value);
    }

    /** The document as an object of the given class, or null if it does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : ObjectMapper.decodeDocument(data, valueType);
    }

    public SnapshotMetadata getMetadata() {
        return SnapshotMetadata.SYNCED;
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }
}
