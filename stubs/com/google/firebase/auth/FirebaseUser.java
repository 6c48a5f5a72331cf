// Stands in for com.google.firebase.auth.FirebaseUser (firebase-auth is served by no registry): an account
// of the Auth stand-in. Its provider data starts with the "firebase" entry; an account with an e-mail also
// has a "password" entry. Linking an e-mail credential turns an anonymous account into a permanent one
// with the same uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    private final FirebaseAuth auth;
    private final String uid;
    private String email;
    private String displayName;

    FirebaseUser(FirebaseAuth auth, String uid, String email) {
        this.auth = auth;
        this.uid = uid;
        this.email = email;
    }

    @Override
    public String getUid() {
        return uid;
    }

    public synchronized boolean isAnonymous() {
        return email == null;
    }

    /** The stand-in sends no verification mail: an account's e-mail counts as verified once it has one. */
    public synchronized boolean isEmailVerified() {
        return email != null;
    }

    @Override
    public synchronized String getEmail() {
        return email;
    }

    @Override
    public synchronized String getDisplayName() {
        return displayName;
    }

    @Override
    public String getProviderId() {
        return "firebase";
    }

    public synchronized List<? extends UserInfo> getProviderData() {
        List<UserInfo> data = new ArrayList<>();
        data.add(this);
        if (email != null) {
            data.add(new ProviderEntry("password", email, email, displayName));
        }
        return data;
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
        }
        return Tasks.forResult(null);
    }

    /** The account lives on this machine, so it is always current. */
    public Task<Void> reload() {
        return Tasks.forResult(null);
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        if (!isAnonymous()) {
            return Tasks.forException(new FirebaseAuthException("ERROR_PROVIDER_ALREADY_LINKED", "User has already been linked to the given provider."));
        }
        if (!auth.link(this, credential.email)) {
            return Tasks.forException(new FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
        }
        synchronized (this) {
            email = credential.email;
        }
        return Tasks.forResult(new AuthResult(this));
    }

    @Override
    public String toString() {
        return "FirebaseUser(" + uid + (email != null ? ", " + email : ", anonymous") + ")";
    }

    private static final class ProviderEntry implements UserInfo {
        private final String providerId;
        private final String uid;
        private final String email;
        private final String displayName;

        ProviderEntry(String providerId, String uid, String email, String displayName) {
            this.providerId = providerId;
            this.uid = uid;
            this.email = email;
            this.displayName = displayName;
        }

        @Override
        public String getUid() {
            return uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getEmail() {
            return email;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }
    }
}
