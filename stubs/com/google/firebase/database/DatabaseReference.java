// Stand-in for Firebase Realtime Database's DatabaseReference (not served on the registries here):
// a location in the in-memory tree of FirebaseDatabase; writes complete on the main thread, through Task.
package com.google.firebase.database;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class DatabaseReference extends Query {

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime;
    private static long pushCount;

    DatabaseReference(String path) {
        super(path);
    }

    /** A child location; the path may hold several segments separated by '/'. */
    public DatabaseReference child(@NonNull String pathString) {
        String joined = (path + "/" + pathString).replaceAll("/+", "/").replaceAll("^/|/$", "");
        return new DatabaseReference(joined);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(path.contains("/") ? path.substring(0, path.lastIndexOf('/')) : "");
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public DatabaseReference getRef() {
        return this;
    }

    /**
     * A child with a new key: the time in milliseconds, then a count of the pushes made in that
     * millisecond, both written with characters in ascending order, so keys sort by creation.
     */
    public DatabaseReference push() {
        long now;
        long count;
        synchronized (DatabaseReference.class) {
            now = Math.max(System.currentTimeMillis(), lastPushTime);
            pushCount = now == lastPushTime ? pushCount + 1 : 0;
            lastPushTime = now;
            count = pushCount;
        }
        // The last 12 characters count pushes from 0; Firebase fills them randomly, so here two
        // processes can make the same key.
        return child(encode(now, 8) + encode(count, 12));
    }

    private static String encode(long value, int length) {
        char[] chars = new char[length];
        for (int i = length - 1; i >= 0; i--) {
            chars[i] = PUSH_CHARS.charAt((int) (value % 64));
            value /= 64;
        }
        return new String(chars);
    }

    public Task<Void> setValue(final Object value) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                FirebaseDatabase.getInstance().write(path, value);
                return null;
            }
        });
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
