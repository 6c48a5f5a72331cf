// Stands in for com.google.firebase.auth.AuthResult (firebase-auth is served by no registry): the account
// that a sign-in or link of the Auth stand-in gave.
package com.google.firebase.auth;

public class AuthResult {
    private final FirebaseUser user;

    AuthResult(FirebaseUser user) {
        this.user = user;
    }

    public FirebaseUser getUser() {
        return user;
    }
}
