// Stand-in for Firebase Realtime Database (not served on the registries here), a small working
// replacement: one in-memory JSON tree. Writes and removes change it and then call every value
// listener whose location they touch (the location, its ancestors, its descendants). Integral
// numbers are kept as Long, others as Double, nodes as maps in key order; an empty node is removed.
package com.google.firebase.database;

import org.json.JSONObject;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private Object root;
    private final List<Map.Entry<Query, ValueEventListener>> listeners = new ArrayList<Map.Entry<Query, ValueEventListener>>();

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    Object read(String path) {
        Object node = root;
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    /** Replaces the value at the path (null removes it), then calls the listeners it touches. */
    void write(String path, Object value) {
        root = put(root, segments(path), 0, normalize(value));
        for (Map.Entry<Query, ValueEventListener> entry : new ArrayList<Map.Entry<Query, ValueEventListener>>(listeners)) {
            String at = entry.getKey().path;
            // Listeners are called even when the write leaves their data as it was; Firebase calls
            // them only on a change.
            if (within(path, at) || within(at, path)) {
                entry.getValue().onDataChange(entry.getKey().snapshot());
            }
        }
    }

    /** Whether the location inner is outer or lies below it. */
    private static boolean within(String inner, String outer) {
        return outer.isEmpty() || inner.equals(outer) || inner.startsWith(outer + "/");
    }

    /** Nodes are never changed once made, so a snapshot can hold them as they are. */
    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        Map<String, Object> map = new TreeMap<String, Object>(Query.KEY_ORDER);
        if (node instanceof Map) {
            map.putAll((Map<String, Object>) node);
        }
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            map.remove(segments[i]);
        } else {
            map.put(segments[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    private static Object normalize(Object value) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        if (value instanceof Map) {
            Map<?, ?> in = (Map<?, ?>) value;
            if (in.size() == 1 && "timestamp".equals(in.get(".sv"))) {
                return System.currentTimeMillis();
            }
            Map<String, Object> map = new TreeMap<String, Object>(Query.KEY_ORDER);
            for (Map.Entry<?, ?> entry : in.entrySet()) {
                Object child = normalize(entry.getValue());
                if (child != null) {
                    map.put(String.valueOf(entry.getKey()), child);
                }
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof List) {
            Map<String, Object> map = new TreeMap<String, Object>(Query.KEY_ORDER);
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                map.put(String.valueOf(i), list.get(i));
            }
            return normalize(map);
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 0x1p63 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        // Any other class is refused here; Firebase writes a Java object's public fields and
        // getters.
        throw new IllegalArgumentException("Can't write a value of " + value.getClass());
    }

    void addListener(Query query, ValueEventListener listener) {
        listeners.add(new AbstractMap.SimpleEntry<Query, ValueEventListener>(query, listener));
    }

    boolean hasListener(Query query, ValueEventListener listener) {
        for (Map.Entry<Query, ValueEventListener> entry : listeners) {
            if (entry.getKey() == query && entry.getValue() == listener) {
                return true;
            }
        }
        return false;
    }

    /** Removes the listener from every query at the location. */
    void removeListener(String path, ValueEventListener listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).getKey().path.equals(path) && listeners.get(i).getValue() == listener) {
                listeners.remove(i);
            }
        }
    }
}
