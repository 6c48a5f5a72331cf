// Replaces com.google.firebase.firestore.EventListener (firebase-firestore is served by no registry): a
// snapshot listener of the Firestore replacement; it gets the first snapshot when added and a new one
// after each write that changes it.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
