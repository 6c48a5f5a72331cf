// Replaces com.google.firebase.functions.FirebaseFunctionsException (firebase-functions is served by no
// registry): a callable of the Functions replacement refused or failed, with its code.
package com.google.firebase.functions;

import com.google.firebase.FirebaseException;

public class FirebaseFunctionsException extends FirebaseException {
    public enum Code {
        INVALID_ARGUMENT,
        NOT_FOUND,
        PERMISSION_DENIED,
        UNAUTHENTICATED,
        UNAVAILABLE,
        INTERNAL
    }

    private final Code code;
    private final Object details;

    public FirebaseFunctionsException(String message, Code code, Object details) {
        super(message);
        this.code = code;
        this.details = details;
    }

    public Code getCode() {
        return code;
    }

    public Object getDetails() {
        return details;
    }
}
