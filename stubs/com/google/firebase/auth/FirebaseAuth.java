// Stand-in for Firebase Auth: holds the current user and tells auth state listeners (posted) about changes.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FirebaseAuth {
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private int generation;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Host call: no user, no listeners, pending notifications dropped. */
    public static synchronized void reset() {
        FirebaseAuth auth = getInstance();
        auth.currentUser = null;
        auth.listeners.clear();
        auth.generation++;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        post(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        currentUser = null;
        notifyListeners();
    }

    /** Called by AuthUI (the sign-in service): makes this account the current user. */
    public void signIn(String displayName, String email) {
        // The real FirebaseAuth has no such method; here any name and email become the current
        // user without any credential check.
        currentUser = new FirebaseUser(displayName, email);
        notifyListeners();
    }

    private void notifyListeners() {
        for (AuthStateListener listener : listeners) {
            post(listener);
        }
    }

    private void post(final AuthStateListener listener) {
        final int postedIn = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Drops a notification that was posted before reset() or whose listener has since
                // been removed.
                if (postedIn == generation && listeners.contains(listener)) {
                    listener.onAuthStateChanged(FirebaseAuth.this);
                }
            }
        });
    }
}
