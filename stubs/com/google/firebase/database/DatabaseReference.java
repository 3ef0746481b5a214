// Small working replacement of Firebase Realtime Database's DatabaseReference: a path into the in-memory store.
package com.google.firebase.database;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase db;
    private final String path; // "" for the root, else segments joined by '/'

    DatabaseReference(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, name));
    }

    /**
     * Keys here are "-" plus a zero-padded process-wide counter, such as -0000000000000000001,
     * rather than the real client's timestamp-and-random push IDs; both still sort in push order.
     */
    public DatabaseReference push() {
        return child(db.nextPushKey());
    }

    public String getKey() {
        return FirebaseDatabase.keyOf(path);
    }

    public void updateChildren(Map<String, Object> update) {
        db.update(path, update);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.attach(path, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.attach(path, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.attach(path, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.detach(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.detach(path, listener);
    }
}
