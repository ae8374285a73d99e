// Stand-in for Firebase Cloud Messaging (a push-message service, not served on the registries
// here): topic names must match [a-zA-Z0-9-_.~%]{1,900}; the auto-init flag is kept, on at first.
package com.google.firebase.messaging;

import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import java.util.concurrent.Callable;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private boolean autoInitEnabled = true;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<Void> subscribeToTopic(@NonNull String topic) {
        return topicChange("subscribed to ", topic);
    }

    public Task<Void> unsubscribeFromTopic(@NonNull String topic) {
        return topicChange("unsubscribed from ", topic);
    }

    private Task<Void> topicChange(final String change, final String topic) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                if (topic == null || !topic.matches("[a-zA-Z0-9-_.~%]{1,900}")) {
                    throw new IllegalArgumentException("Invalid topic name: " + topic);
                }
                // Only logs, unlike Firebase Cloud Messaging, which registers the change with its
                // server.
                Log.i("FirebaseMessaging", change + "topic " + topic);
                return null;
            }
        });
    }

    public boolean isAutoInitEnabled() {
        return autoInitEnabled;
    }

    public void setAutoInitEnabled(boolean enable) {
        // Held in memory only; the library persists the flag.
        this.autoInitEnabled = enable;
    }
}
