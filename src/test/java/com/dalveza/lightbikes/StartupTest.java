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
    public void initRegistersTheAuthStateListener() {
        gm.Firebase_Auth_signInAnonymously_();
        List<Map<String, Object>> changes = run("AuthStateChanged");
        assertEquals(1.0, changes.get(changes.size() - 1).get("value"));
        // Only the listener that this init registers reports at once.
        gm.Firebase_initializeApp_android_("key", "app", "https://db.example", "project", "bucket", "1");
        assertEquals(1.0, runOne("AuthStateChanged").get("value"));
    }

    @Test
    public void onStartHandsTheIntentToTheRunnerAfter2000ms() {
        ShadowLog.clear();
        gm.onStart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(intentHandled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(intentHandled());
    }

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
        run("");
        assertEquals("Ready to ride", ShadowToast.getTextOfLatestToast());
    }
}
