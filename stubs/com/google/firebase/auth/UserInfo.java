// Stands in for com.google.firebase.auth.UserInfo (firebase-auth is served by no registry): one provider's
// view of an account of the Auth stand-in.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();

    String getProviderId();

    String getEmail();

    String getDisplayName();
}
