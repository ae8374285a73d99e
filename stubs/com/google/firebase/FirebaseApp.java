// Stand-in for Firebase's FirebaseApp (not served on the registries here): it keeps the app made
// from the options and logs which project it stands for.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static FirebaseApp instance;

    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    public static FirebaseApp initializeApp(Context context, FirebaseOptions options) {
        // A second call replaces the app here; Firebase throws instead.
        instance = new FirebaseApp(options);
        Log.i("FirebaseApp", "initialized: project " + options.projectId + ", database " + options.databaseUrl
                + ", bucket " + options.storageBucket);
        return instance;
    }
}
