// Replaces com.google.firebase.firestore.FirebaseFirestoreException (firebase-firestore is served by no
// registry): a failed operation of the Firestore replacement and its code.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseException;

public class FirebaseFirestoreException extends FirebaseException {
    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        PERMISSION_DENIED,
        UNAVAILABLE
    }

    private final Code code;

    public FirebaseFirestoreException(String detailMessage, Code code) {
        super(detailMessage);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
