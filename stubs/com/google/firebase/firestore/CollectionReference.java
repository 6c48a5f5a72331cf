// Replaces com.google.firebase.firestore.CollectionReference (firebase-firestore is served by no
// registry): a collection of the Firestore replacement, queried as a whole or narrowed like any Query.
package com.google.firebase.firestore;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public String getId() {
        return Paths.lastSegment(collectionPath);
    }

    public String getPath() {
        return collectionPath;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(firestore, Paths.checked(Paths.child(collectionPath, documentPath), false));
    }
}
