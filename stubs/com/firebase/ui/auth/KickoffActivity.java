// Stands in for the sign-in screen of FirebaseUI Auth (served by no registry). It shows nothing: the account
// "picked" is the e-mail in the setting (system property) firebaseui.auth.email, signed in through the Auth
// stand-in (the password is not checked); an anonymous user is upgraded to it (linkWithCredential) when the
// intent asks so, or, when another account has that e-mail, that account is signed in. Without the setting, or
// without the e-mail provider, the user leaves the screen (RESULT_CANCELED).
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class KickoffActivity extends Activity {
    public static final String EMAIL_SETTING = "firebaseui.auth.email";
    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";
    static final String EXTRA_ANONYMOUS_UPGRADE = "com.firebase.ui.auth.ANONYMOUS_UPGRADE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String email = System.getProperty(EMAIL_SETTING);
        List<String> providers = getIntent().getStringArrayListExtra(EXTRA_PROVIDERS);
        if (email == null || email.isEmpty() || providers == null || !providers.contains("password")) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser user = auth.getCurrentUser();
        boolean upgraded = user != null && user.isAnonymous() && getIntent().getBooleanExtra(EXTRA_ANONYMOUS_UPGRADE, false)
                && user.linkWithCredential(EmailAuthProvider.getCredential(email, "")).isSuccessful();
        if (!upgraded) {
            auth.signInWithEmailAndPassword(email, "");
        }
        setResult(RESULT_OK);
        finish();
    }
}
