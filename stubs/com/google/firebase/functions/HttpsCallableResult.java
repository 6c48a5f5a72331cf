// Replaces com.google.firebase.functions.HttpsCallableResult (firebase-functions is served by no
// registry): what a callable of the Functions replacement returned.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
