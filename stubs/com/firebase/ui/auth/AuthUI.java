// Stand-in for FirebaseUI's AuthUI: builds the sign-in Intent; the host plays the sign-in service (signIn).
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

public class AuthUI {
    private static AuthUI instance;

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Host call: the service's part when a person picks a Google account. */
    public void signIn(String displayName, String email) {
        FirebaseAuth.getInstance().signIn(displayName, email);
    }

    public static class IdpConfig {
        IdpConfig() {
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }

    public class SignInIntentBuilder {
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            // Builds a bare action Intent with no target class, unlike FirebaseUI, which targets
            // its own sign-in activity; the providers passed above are ignored.
            return new Intent("com.firebase.ui.auth.SIGN_IN");
        }
    }
}
