// Stand-in for Firebase Realtime Database's DataSnapshot (not served on the registries here): the
// data at a location when it was read; a node reads back as a HashMap, children in query order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** A copy of the data: Long, Double, String, Boolean, or a HashMap for a node; null when missing. */
    public Object getValue() {
        return copy(value);
    }

    /** The data as a String, or as a double for double.class / Double.class. */
    public <T> T getValue(Class<T> valueType) {
        if (valueType == double.class || valueType == Double.class) {
            return value == null ? null : (T) Double.valueOf(((Number) value).doubleValue());
        }
        // Other types are cast, not converted: Integer.class or a model class throws here, where
        // Firebase would map the data.
        return valueType.cast(value);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<DataSnapshot>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> child : ((Map<String, Object>) value).entrySet()) {
                children.add(new DataSnapshot(ref.child(child.getKey()), child.getValue()));
            }
        }
        return children;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        for (Map.Entry<String, Object> child : ((Map<String, Object>) node).entrySet()) {
            map.put(child.getKey(), copy(child.getValue()));
        }
        return map;
    }
}
