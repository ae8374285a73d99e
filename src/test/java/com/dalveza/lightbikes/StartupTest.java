/*
 * Checks startup. Initialization logs its configuration and registers an auth-state listener,
 * onStart hands the launch intent to the runner after 2000 ms, and a user message shows as a
 * toast.
 */
package com.dalveza.lightbikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class StartupTest extends FirebaseGMTestBase {

    @Test
    public void initPassesTheConfigAndRegistersTheAuthStateListener() {
        // Signed in first, so that the listener registered by the next initialization reports 1.0.
        gm.Firebase_Auth_signInAnonymously_();
        List<Map<String, Object>> changes = run("AuthStateChanged");
        assertEquals(1.0, changes.get(changes.size() - 1).get("value"));
        // Only the listener that this init registers reports at once.
        ShadowLog.clear();
        gm.Firebase_initializeApp_android_("key", "app", "https://lightbikes.example", "lightbikes", "lightbikes-files", "1");
        assertEquals(1.0, runOne("AuthStateChanged").get("value"));
        assertEquals("initialized: project lightbikes, database https://lightbikes.example, bucket lightbikes-files",
                ShadowLog.getLogsForTag("FirebaseApp").get(0).msg);
    }

    @Test
    public void onStartHandsTheIntentToTheRunnerAfter2000ms() {
        ShadowLog.clear();
        gm.onStart();
        // The Looper clock moves 1999 ms, one short of the delay, so the intent must not be
        // handled yet; one more millisecond runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(intentHandled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(intentHandled());
    }

    /**
     * Looks for the line that RunnerActivity.intentHandle logs under "yoyo", whose text goes on
     * with the intent's own description.
     */
    private static boolean intentHandled() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yoyo")) {
            if (item.msg.startsWith("intentHandle: Intent")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void userMessageIsShownAsAToast() {
        gm.Firebase_UserMessage_("Ready to ride");
        // Runs the Looper so the posted toast is shown; the events are discarded.
        run("");
        assertEquals("Ready to ride", ShadowToast.getTextOfLatestToast());
    }
}
