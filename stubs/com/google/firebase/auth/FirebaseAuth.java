// Stands in for com.google.firebase.auth.FirebaseAuth (firebase-auth is served by no registry). No sign-in
// service is rebuilt: the stand-in keeps the accounts of this machine in memory (one set per running
// Application), signs a user in anonymously or with the e-mail given (making the account on first use,
// without checking the password), and calls its AuthStateListeners on registration, sign-in and sign-out,
// on the calling thread, so the app's own login, upgrade and logout paths run.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.AppScoped;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** The accounts of this machine that have an e-mail, by e-mail. */
    private final Map<String, FirebaseUser> accountsByEmail = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return AppScoped.get(FirebaseAuth.class, FirebaseAuth::new);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in a new anonymous account. */
    public Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(this, newUid(), null));
    }

    /** Signs in the account of this e-mail, which is made on first use; the password is not checked. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        FirebaseUser user;
        synchronized (this) {
            user = accountsByEmail.computeIfAbsent(email.trim().toLowerCase(), e -> new FirebaseUser(this, newUid(), e));
        }
        return signIn(user);
    }

    public void signOut() {
        synchronized (this) {
            if (currentUser == null) {
                return;
            }
            currentUser = null;
        }
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /** Gives an anonymous account the e-mail of credential, unless another account has it. */
    synchronized boolean link(FirebaseUser user, String email) {
        String key = email.trim().toLowerCase();
        FirebaseUser holder = accountsByEmail.get(key);
        if (holder != null && holder != user) {
            return false;
        }
        accountsByEmail.put(key, user);
        return true;
    }

    private Task<AuthResult> signIn(FirebaseUser user) {
        synchronized (this) {
            currentUser = user;
        }
        notifyListeners();
        return Tasks.forResult(new AuthResult(user));
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            listener.onAuthStateChanged(this);
        }
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }
}
