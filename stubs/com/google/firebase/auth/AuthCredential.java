// Stands in for com.google.firebase.auth.AuthCredential (firebase-auth is served by no registry): the
// e-mail credential that the Auth stand-in links to an anonymous account.
package com.google.firebase.auth;

public class AuthCredential {
    final String email;

    AuthCredential(String email) {
        this.email = email;
    }

    public String getProvider() {
        return "password";
    }
}
