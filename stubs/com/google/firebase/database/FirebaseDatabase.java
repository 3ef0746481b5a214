// Small working replacement of Firebase Realtime Database, server and client in one: an in-memory tree that
// starts from database.json, lives as long as the process, and tells listeners (posted) when data changes.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private static long pushCounter;

    private TreeMap<String, Object> root;
    private final List<Registration> registrations = new ArrayList<>();
    private int generation;

    /** One listener attached at one path. */
    private static class Registration {
        String path;
        ValueEventListener valueListener;
        ChildEventListener childListener;
        boolean once;
        boolean active = true;
    }

    private FirebaseDatabase() {
        root = load();
    }

    /**
     * This stub needs no FirebaseApp setup, while the real getInstance throws
     * IllegalStateException when no default FirebaseApp has been initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /** Host call: as if a fresh process started (data from database.json, no listeners, no pending events). */
    public static synchronized void reset() {
        FirebaseDatabase db = getInstance();
        db.root = load();
        for (Registration r : db.registrations) {
            r.active = false;
        }
        db.registrations.clear();
        db.generation++;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * Any string is accepted here: it is split on '/' and empty segments are dropped, whereas the
     * real client throws DatabaseException for paths containing '.', '#', '$', '[' or ']'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, join("", path));
    }

    // ---- paths ----

    static List<String> segments(String path) {
        List<String> list = new ArrayList<>();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }

    static String join(String path, String name) {
        StringBuilder sb = new StringBuilder(path);
        for (String s : segments(name)) {
            sb.append(sb.length() == 0 ? "" : "/").append(s);
        }
        return sb.toString();
    }

    String nextPushKey() {
        return "-" + String.format("%019d", ++pushCounter);
    }

    // ---- data ----

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> load() {
        try {
            InputStream in = FirebaseDatabase.class.getResourceAsStream("database.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return (TreeMap<String, Object>) normalize(fromJson(new JSONObject(out.toString("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read database.json", e);
        }
    }

    private static Map<String, Object> fromJson(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = json.opt(key);
            map.put(key, value instanceof JSONObject ? fromJson((JSONObject) value) : value);
        }
        return map;
    }

    /** Whole numbers become Long, maps become TreeMap nodes (null or empty entries dropped). */
    private static Object normalize(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null && !(v instanceof Map && ((Map<?, ?>) v).isEmpty())) {
                    map.put(String.valueOf(e.getKey()), v);
                }
            }
            return map.isEmpty() ? null : map;
        }
        return value == JSONObject.NULL ? null : value;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    private Object get(String path) {
        Object node = root;
        for (String name : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private void set(String path, Object value) {
        List<String> names = segments(path);
        if (names.isEmpty()) {
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < names.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(names.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) {
                    return; // nothing there to remove
                }
                next = new TreeMap<String, Object>();
                node.put(names.get(i), next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = names.get(names.size() - 1);
        if (value != null) {
            node.put(last, value);
            return;
        }
        node.remove(last);
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(names.get(i));
            node = parents.get(i);
        }
    }

    /**
     * Each entry is applied in map iteration order with no checks, where the real updateChildren
     * throws DatabaseException for invalid keys, unsupported value types or one path nested inside
     * another.
     */
    void update(String path, Map<String, Object> update) {
        List<Object> before = new ArrayList<>();
        for (Registration r : registrations) {
            before.add(copy(get(r.path)));
        }
        for (Map.Entry<String, Object> e : update.entrySet()) {
            set(join(path, e.getKey()), normalize(e.getValue()));
        }
        for (int i = 0; i < registrations.size(); i++) {
            Registration r = registrations.get(i);
            Object old = before.get(i);
            Object now = copy(get(r.path));
            if (r.once || equal(old, now)) {
                continue;
            }
            if (r.valueListener != null) {
                postValue(r, now);
            } else {
                postChildChanges(r, old, now);
            }
        }
    }

    private static boolean equal(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    // ---- listeners and events ----

    void attach(String path, ValueEventListener v, ChildEventListener c, boolean once) {
        Registration r = new Registration();
        r.path = path;
        r.valueListener = v;
        r.childListener = c;
        r.once = once;
        registrations.add(r);
        Object now = copy(get(path));
        if (v != null) {
            postValue(r, now);
        } else {
            postChildChanges(r, null, now);
        }
    }

    void detach(String path, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.active = false;
                it.remove();
            }
        }
    }

    static String keyOf(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private void postValue(final Registration r, Object value) {
        final DataSnapshot snapshot = new DataSnapshot(keyOf(r.path), value);
        post(r, new Runnable() {
            @Override
            public void run() {
                r.valueListener.onDataChange(snapshot);
            }
        });
    }

    /** Compares the direct children before and after and posts added / changed / removed events. */
    @SuppressWarnings("unchecked")
    private void postChildChanges(final Registration r, Object before, Object after) {
        Map<String, Object> old = before instanceof Map ? (Map<String, Object>) before : new TreeMap<String, Object>();
        TreeMap<String, Object> now = after instanceof Map ? (TreeMap<String, Object>) after : new TreeMap<String, Object>();
        for (Map.Entry<String, Object> e : old.entrySet()) {
            if (!now.containsKey(e.getKey())) {
                final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
                post(r, new Runnable() {
                    @Override
                    public void run() {
                        r.childListener.onChildRemoved(snapshot);
                    }
                });
            }
        }
        for (Map.Entry<String, Object> e : now.entrySet()) {
            final boolean added = !old.containsKey(e.getKey());
            if (!added && equal(old.get(e.getKey()), e.getValue())) {
                continue;
            }
            final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue());
            // previousChildName follows plain string order here, so "10" comes before "9", unlike
            // the real client, which sorts integer-like keys numerically ahead of other keys.
            final String previous = now.lowerKey(e.getKey());
            post(r, new Runnable() {
                @Override
                public void run() {
                    if (added) {
                        r.childListener.onChildAdded(snapshot, previous);
                    } else {
                        r.childListener.onChildChanged(snapshot, previous);
                    }
                }
            });
        }
    }

    private void post(final Registration r, final Runnable event) {
        final int postedIn = generation;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (postedIn != generation || !r.active) {
                    return;
                }
                if (r.once) {
                    r.active = false;
                    registrations.remove(r);
                }
                event.run();
            }
        });
    }
}
