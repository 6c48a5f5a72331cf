// Replaces com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is served by no registry):
// the database of this machine. It keeps every document in memory (see DocumentStore), one database
// per running Application, and hands out references into it.
package com.google.firebase.firestore;

import com.google.firebase.AppScoped;

public class FirebaseFirestore {
    final DocumentStore store = new DocumentStore(this);

    FirebaseFirestore() {
    }

    public static FirebaseFirestore getInstance() {
        return AppScoped.get(FirebaseFirestore.class, FirebaseFirestore::new);
    }

    /** A collection by its slash-separated path, e.g. "flavors/cat/posts". */
    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.checked(collectionPath, true));
    }

    /** A document by its slash-separated path, e.g. "flavors/cat/posts/4711". */
    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, Paths.checked(documentPath, false));
    }
}
