package com.dalveza.lightbikes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yoyogames.runner.RunnerJNILib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Joins FirebaseGM as the runner does: the game's activity, the extension, its initialization.
 * The stand-ins keep their data for the whole run, so each test signs out and uses its own names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FirebaseGMTestBase {

    protected FirebaseGM gm;
    /**
     * JUnit makes a new instance for each test, so every test gets its own prefix for emails and
     * database paths.
     */
    protected final String unique = "t" + System.nanoTime();

    @Before
    public void startRunner() {
        Robolectric.buildActivity(RunnerActivity.class).setup();
        gm = new FirebaseGM();
        gm.Firebase_initializeApp_android_("key", "app", "https://db.example", "project", "bucket", "1");
        // Signs out so that a user left by an earlier test does not carry over. runAll then drops
        // the init and sign-out events.
        gm.Firebase_Auth_signOut_();
        runAll();
    }

    /** Runs the main Looper, delayed posts included, and takes the async events it dispatched. */
    protected List<Map<String, Object>> runAll() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        List<Map<String, Object>> events = new ArrayList<Map<String, Object>>();
        RunnerJNILib.AsyncEvent event;
        while ((event = RunnerJNILib.asyncEvents.poll()) != null) {
            events.add(event.map);
        }
        return events;
    }

    /** Runs the main Looper and takes the async events of that name. */
    protected List<Map<String, Object>> run(String name) {
        List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> event : runAll()) {
            // Compares names exactly, so run("") matches nothing and only drains.
            if (name.equals(event.get("event"))) {
                found.add(event);
            }
        }
        return found;
    }

    /** The single async event of that name. */
    protected Map<String, Object> runOne(String name) {
        List<Map<String, Object>> found = run(name);
        assertEquals(name + " events: " + found, 1, found.size());
        return found.get(0);
    }
}
