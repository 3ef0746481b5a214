// Stand-in for Firebase Auth's FirebaseUser: a signed-in account whose uid is derived from its email.
package com.google.firebase.auth;

import android.net.Uri;

import java.security.MessageDigest;
import java.util.Locale;

public class FirebaseUser {
    private static final String LETTERS_AND_DIGITS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private final String uid;
    private final String displayName;
    private final String email;

    FirebaseUser(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
        this.uid = uidFor(email);
    }

    /** 28 letters and digits from the SHA-256 of the lower-cased email: one account, one uid. */
    private static String uidFor(String email) {
        try {
            // A null email throws here and is wrapped as IllegalStateException; real accounts may
            // have no email, and Firebase assigns their uid.
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 28; i++) {
                sb.append(LETTERS_AND_DIGITS.charAt((hash[i] & 0xff) % LETTERS_AND_DIGITS.length()));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    /** The stand-in account has no photo. */
    public Uri getPhotoUrl() {
        return null;
    }
}
