/*
 * Checks remote config, analytics, push messages and crash reports. Remote config is fetched from
 * a JSON file named by the "remoteconfig" system property. Analytics and crash reports are checked
 * through the Android log lines that Robolectric's ShadowLog captures, and push calls through
 * their async events and return values.
 */
package com.dalveza.lightbikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;

import android.util.Log;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

/** Remote config, analytics, push messages and crash reports. */
public class ServicesTest extends FirebaseGMTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Returns the messages logged under the tag since the last ShadowLog.clear, in the order they
     * were logged.
     */
    private static List<String> log(String tag) {
        List<String> lines = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void remoteConfigServesTheFetchedValues() throws Exception {
        File server = folder.newFile("remoteconfig.json");
        Files.write(server.toPath(), "{\"welcome\":\"hi\",\"speed\":1.5}".getBytes(StandardCharsets.UTF_8));
        // A system property outlives the test, so it is cleared below; the second fetch then has
        // no file and is expected to report 0.0.
        System.setProperty("remoteconfig", server.getPath());
        gm.Firebase_RemoteConfig_fetch_();
        assertEquals(1.0, runOne("RemoteConfig_fetch").get("value"));
        assertEquals("hi", gm.Firebase_RemoteConfig_getString_("welcome"));
        assertEquals(1.5, gm.Firebase_RemoteConfig_getDouble_("speed"), 0);
        // Unknown keys are expected to give "" and 0 rather than fail.
        assertEquals("", gm.Firebase_RemoteConfig_getString_("unknown"));
        assertEquals(0, gm.Firebase_RemoteConfig_getDouble_("unknown"), 0);

        System.clearProperty("remoteconfig");
        gm.Firebase_RemoteConfig_fetch_();
        assertEquals(0.0, runOne("RemoteConfig_fetch").get("value"));
    }

    @Test
    public void analyticsLogsTypedParametersOnlyWhileEnabled() {
        ShadowLog.clear();
        gm.Firebase_Analytics_Enabled_(1);
        // The third argument names each parameter's type, so level is expected to be logged as a
        // Long and name as a String.
        gm.Firebase_Analytics_logEvent_("level_up", "{\"level\":7,\"name\":\"bob\"}", "{\"level\":\"long\",\"name\":\"string\"}");
        assertEquals(List.of("event level_up: level=7 (Long) name=bob (String)"), log("FirebaseAnalytics"));
        gm.Firebase_Analytics_Enabled_(0);
        gm.Firebase_Analytics_logEvent_("level_up", "{\"level\":8}", "{\"level\":\"long\"}");
        gm.Firebase_Analytics_Enabled_(1);
        // Still one line, because the event logged while analytics was disabled wrote nothing.
        assertEquals(1, log("FirebaseAnalytics").size());
    }

    @Test
    public void pushMessages() {
        gm.Firebase_FCM_getToken_();
        Object token = runOne("FCM_getToken").get("value");
        assertNotNull(token);
        gm.Firebase_FCM_getToken_();
        // A second fetch is expected to return the same token.
        assertEquals(token, runOne("FCM_getToken").get("value"));

        gm.Firebase_FCM_subscribeToTopic_("race-results");
        assertEquals(1.0, runOne("FCM_subscribeToTopic").get("value"));
        // The space and the "!" are expected to make the topic refused with 0.0.
        gm.Firebase_FCM_subscribeToTopic_("not a topic!");
        assertEquals(0.0, runOne("FCM_subscribeToTopic").get("value"));
        gm.Firebase_FCM_unsubscribeFromTopic_("race-results");
        assertEquals(1.0, runOne("FCM_unsubscribeFromTopic").get("value"));

        gm.Firebase_FCM_setAutoInitEnabled_(0);
        assertEquals(0, gm.Firebase_FCM_isAutoInitEnabled_(), 0);
        gm.Firebase_FCM_setAutoInitEnabled_(1);
        assertEquals(1, gm.Firebase_FCM_isAutoInitEnabled_(), 0);
    }

    @Test
    public void crashReportsKeepTheUserKeysAndLog() {
        ShadowLog.clear();
        gm.Firebase_Crashlytics_setUserIdentifier("rider-1");
        gm.Firebase_Crashlytics_setUserName("Rider");
        gm.Firebase_Crashlytics_setUserEmail("rider@lightbikes.example");
        gm.Firebase_Crashlytics_setString("track", "neon");
        gm.Firebase_Crashlytics_setFloat("speed", 2.5);
        // The game's doubles are expected to be converted: 2.9 becomes 2, dropping the fraction,
        // and 0.5 becomes false.
        gm.Firebase_Crashlytics_setInt("lap", 2.9);
        gm.Firebase_Crashlytics_setBoolean("boosted", 0.5);
        assertEquals(List.of("user identifier = rider-1", "user name = Rider", "user email = rider@lightbikes.example",
                "key track = neon", "key speed = 2.5", "key lap = 2", "key boosted = false"), log("Crashlytics"));

        gm.Firebase_Crashlytics_log("lap 3 finished");
        // Log lines are expected under the tag "GML" at error priority, not under "Crashlytics".
        ShadowLog.LogItem line = ShadowLog.getLogsForTag("GML").get(0);
        assertEquals(Log.ERROR, line.type);
        assertEquals("lap 3 finished", line.msg);

        // The crash call is expected to surface as a NullPointerException thrown to the caller.
        assertThrows(NullPointerException.class, () -> gm.Firebase_Crashlytics_crash());
    }
}
