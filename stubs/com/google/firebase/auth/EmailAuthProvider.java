// Stands in for com.google.firebase.auth.EmailAuthProvider (firebase-auth is served by no registry): makes
// the e-mail credential of the Auth stand-in; the password is not kept.
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(email);
    }
}
