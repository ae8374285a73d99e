// Stand-in for Firebase Remote Config (not served on the registries here), a small working
// replacement: a fetch reads the server's parameters from the JSON object in the file named by the
// system property remoteconfig, and fails when the property is unset or the file can't be read.
// Activated values are served by getString / getDouble; an unknown key gives "" and 0.
package com.google.firebase.remoteconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;

public class FirebaseRemoteConfig {

    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfigSettings settings;
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<String, String>();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(@NonNull final FirebaseRemoteConfigSettings settings) {
        return Task.call(new Callable<Void>() {
            @Override
            public Void call() {
                // Kept but never read: fetches here ignore the minimum fetch interval that
                // Firebase enforces.
                FirebaseRemoteConfig.this.settings = settings;
                return null;
            }
        });
    }

    /** Fetches and activates the server's values; the result says whether the active values changed. */
    public Task<Boolean> fetchAndActivate() {
        return Task.call(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                String server = System.getProperty("remoteconfig");
                if (server == null || server.isEmpty()) {
                    throw new Exception("No remote config server: the system property remoteconfig is unset");
                }
                JSONObject json = new JSONObject(new String(Files.readAllBytes(new File(server).toPath()), StandardCharsets.UTF_8));
                Map<String, String> values = new HashMap<String, String>();
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    values.put(key, json.getString(key));
                }
                fetched = values;
                return activateFetched();
            }
        });
    }

    /** Makes the last fetched values active; false when they already are. */
    public boolean activateFetched() {
        if (fetched == null || fetched.equals(active)) {
            return false;
        }
        active = fetched;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public double getDouble(String key) {
        try {
            return Double.parseDouble(getString(key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
