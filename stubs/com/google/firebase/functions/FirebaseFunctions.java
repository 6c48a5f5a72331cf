// Replaces com.google.firebase.functions.FirebaseFunctions (firebase-functions is served by no registry):
// the callable functions of this machine. Each callable the app names is carried out by Callables on the
// Firestore replacement's documents, as the signed-in user of the Auth stand-in.
package com.google.firebase.functions;

import com.google.firebase.AppScoped;

public class FirebaseFunctions {
    FirebaseFunctions() {
    }

    public static FirebaseFunctions getInstance() {
        return AppScoped.get(FirebaseFunctions.class, FirebaseFunctions::new);
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name, HttpsCallableReference.DEFAULT_TIMEOUT_MILLIS);
    }
}
