// Stand-in for the game's activity that the engine runner generates (a host program, not rebuilt
// here): it publishes itself and a UI-thread handler on create, and takes the launch intent.
package com.dalveza.lightbikes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RunnerActivity extends Activity {

    public static RunnerActivity CurrentActivity;
    public static Handler ViewHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CurrentActivity = this;
        ViewHandler = new Handler(Looper.getMainLooper());
    }

    /** The runner reads the launch intent (deep links, notification data); here it is logged. */
    public static void intentHandle(Intent intent) {
        Log.i("yoyo", "intentHandle: " + intent);
    }
}
