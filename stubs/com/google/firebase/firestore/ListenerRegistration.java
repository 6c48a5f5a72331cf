// Replaces com.google.firebase.firestore.ListenerRegistration (firebase-firestore is served by no
// registry): removes a snapshot listener of the Firestore replacement.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
