// Stand-in for Crashlytics (a crash-report service, not served on the registries here): it keeps
// the user and the keys it is given and writes each of them, and each log line at its priority,
// to the Android log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";
    private static final Map<String, Object> user = new HashMap<String, Object>();
    private static final Map<String, Object> keys = new HashMap<String, Object>();

    /** The kit handed to Fabric.with. */
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    private static void keep(Map<String, Object> map, String what, String key, Object value) {
        map.put(key, value);
        Log.i(TAG, what + " " + key + " = " + value);
    }

    public static void setUserIdentifier(String identifier) {
        keep(user, "user", "identifier", identifier);
    }

    public static void setUserName(String name) {
        keep(user, "user", "name", name);
    }

    public static void setUserEmail(String email) {
        keep(user, "user", "email", email);
    }

    public static void setString(String key, String value) {
        keep(keys, "key", key, value);
    }

    public static void setFloat(String key, float value) {
        keep(keys, "key", key, value);
    }

    public static void setInt(String key, int value) {
        keep(keys, "key", key, value);
    }

    public static void setBool(String key, boolean value) {
        keep(keys, "key", key, value);
    }

    /**
     * Writes only to the Android log here; Crashlytics also keeps the line for the next crash
     * report.
     */
    public static void log(int priority, String tag, String msg) {
        Log.println(priority, tag, msg);
    }
}
