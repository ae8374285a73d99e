// Stand-in for Firebase Realtime Database's Query (not served on the registries here): the children
// of a location ordered by a child, by key or by value, with the database's order for mixed types
// (null, false, true, numbers, strings, objects; ties by key), then startAt / endAt / equalTo, then
// limitToFirst / limitToLast. Results reach listeners on the main thread, through Task.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class Query {

    private static final String BY_KEY = "$key";
    private static final String BY_VALUE = "$value";

    /** Keys that are whole 32-bit numbers come first, in numeric order, then the others as text. */
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a);
            Integer y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    final String path;
    private String orderBy;
    private Object start;
    private Object end;
    private boolean bounded;
    private int limit;
    private boolean fromLast;

    Query(String path) {
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderBy = orderBy;
        q.start = start;
        q.end = end;
        q.bounded = bounded;
        q.limit = limit;
        q.fromLast = fromLast;
        return q;
    }

    public Query orderByChild(@NonNull String child) {
        // A second ordering call replaces the first here, while Firebase throws when a query is
        // ordered twice.
        Query q = copy();
        q.orderBy = child;
        return q;
    }

    public Query orderByKey() {
        return orderByChild(BY_KEY);
    }

    public Query orderByValue() {
        return orderByChild(BY_VALUE);
    }

    /**
     * Bounds can only be strings here, and a repeated call just overwrites the earlier bound;
     * Firebase also takes numeric and boolean bounds and throws when startAt or equalTo is called
     * twice.
     */
    public Query startAt(String value) {
        Query q = copy();
        q.start = value;
        q.bounded = true;
        return q;
    }

    public Query endAt(String value) {
        Query q = copy();
        q.end = value;
        q.bounded = true;
        return q;
    }

    public Query equalTo(String value) {
        return startAt(value).endAt(value);
    }

    public Query limitToFirst(int limit) {
        // A limit of zero or less means no limit here, and a later limit call replaces an earlier
        // one; Firebase throws for a limit under 1 and for a second limit on the same query.
        Query q = copy();
        q.limit = limit;
        q.fromLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = limitToFirst(limit);
        q.fromLast = true;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    /** The listener gets the current data first, then the data after each write that touches it. */
    public ValueEventListener addValueEventListener(@NonNull final ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(this, listener);
        deliver(new OnSuccessListener<DataSnapshot>() {
            @Override
            public void onSuccess(DataSnapshot snapshot) {
                if (FirebaseDatabase.getInstance().hasListener(Query.this, listener)) {
                    listener.onDataChange(snapshot);
                }
            }
        });
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull final ValueEventListener listener) {
        deliver(new OnSuccessListener<DataSnapshot>() {
            @Override
            public void onSuccess(DataSnapshot snapshot) {
                listener.onDataChange(snapshot);
            }
        });
    }

    private void deliver(OnSuccessListener<DataSnapshot> receiver) {
        Task.call(new Callable<DataSnapshot>() {
            @Override
            public DataSnapshot call() {
                return snapshot();
            }
        }).addOnSuccessListener(receiver);
    }

    public void removeEventListener(@NonNull ValueEventListener listener) {
        FirebaseDatabase.getInstance().removeListener(path, listener);
    }

    /** The data at the location as this query sees it; a query of a leaf sees nothing. */
    DataSnapshot snapshot() {
        Object node = FirebaseDatabase.getInstance().read(path);
        boolean query = orderBy != null || bounded || limit > 0;
        if (!query || node == null) {
            return new DataSnapshot(getRef(), node);
        }
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        if (node instanceof Map) {
            List<Map.Entry<String, Object>> children = new ArrayList<Map.Entry<String, Object>>(((Map<String, Object>) node).entrySet());
            Collections.sort(children, new Comparator<Map.Entry<String, Object>>() {
                @Override
                public int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
                    int c = compareValues(sortValue(a), sortValue(b));
                    return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
                }
            });
            for (Map.Entry<String, Object> child : children) {
                if ((start == null || compareBound(child, start) >= 0) && (end == null || compareBound(child, end) <= 0)) {
                    result.put(child.getKey(), child.getValue());
                }
            }
            if (limit > 0 && result.size() > limit) {
                List<String> keys = new ArrayList<String>(result.keySet());
                keys = fromLast ? keys.subList(keys.size() - limit, keys.size()) : keys.subList(0, limit);
                result.keySet().retainAll(keys);
            }
        }
        return new DataSnapshot(getRef(), result.isEmpty() ? null : result);
    }

    private boolean byKey() {
        return orderBy == null || BY_KEY.equals(orderBy);
    }

    /** What a child is ordered by; null when ordered by key. */
    private Object sortValue(Map.Entry<String, Object> child) {
        if (byKey()) {
            return null;
        }
        if (BY_VALUE.equals(orderBy)) {
            return child.getValue();
        }
        // A child path holding '/' is looked up here as one key of the child, whereas Firebase
        // follows such a path down through nested nodes.
        return child.getValue() instanceof Map ? ((Map<?, ?>) child.getValue()).get(orderBy) : null;
    }

    private int compareBound(Map.Entry<String, Object> child, Object bound) {
        return byKey() ? KEY_ORDER.compare(child.getKey(), String.valueOf(bound)) : compareValues(sortValue(child), bound);
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }

    private static Integer asInt(String key) {
        try {
            int n = Integer.parseInt(key);
            return String.valueOf(n).equals(key) ? n : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
