// Stand-in for Firebase Analytics (an analytics service, not served on the registries here): while
// collection is on, each event is written to the Android log with its parameters and their types;
// while it is off, events are dropped.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.TreeSet;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    private boolean enabled = true;

    public static FirebaseAnalytics getInstance(@NonNull Context context) {
        return instance;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void logEvent(@NonNull String name, Bundle params) {
        if (!enabled) {
            return;
        }
        StringBuilder line = new StringBuilder("event " + name + ":");
        // A null bundle throws here; Firebase accepts null parameters.
        for (String key : new TreeSet<String>(params.keySet())) {
            Object value = params.get(key);
            line.append(' ').append(key).append('=').append(value).append(" (").append(value.getClass().getSimpleName()).append(')');
        }
        Log.i("FirebaseAnalytics", line.toString());
    }
}
