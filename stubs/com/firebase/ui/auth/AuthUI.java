// Stands in for com.firebase.ui.auth.AuthUI of FirebaseUI Auth (served by no registry), the sign-in screen
// of Firebase: its intent opens the stand-in's KickoffActivity, which signs in through the Auth stand-in.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.AppScoped;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {
    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** A way to sign in that the screen offers. */
    public static class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig("password");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final List<String> providers = new ArrayList<>();
        private boolean anonymousUpgrade;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> configs) {
            providers.clear();
            for (IdpConfig config : configs) {
                providers.add(config.providerId);
            }
            return this;
        }

        /** A signed-in anonymous user is upgraded to the account it signs in with. */
        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            anonymousUpgrade = true;
            return this;
        }

        public Intent build() {
            return new Intent(AppScoped.currentApplication(), KickoffActivity.class)
                    .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, new ArrayList<>(providers))
                    .putExtra(KickoffActivity.EXTRA_ANONYMOUS_UPGRADE, anonymousUpgrade);
        }
    }
}
