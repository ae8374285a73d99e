/*
 * Exercises the realtime database calls: writes, existence checks, one-shot reads, listeners that
 * report until removed, and ordered queries with bounds and limits. Paths go in as JSON objects
 * whose keys "0", "1" and so on give the segments in order. Every test writes under a top node
 * named by the base class's unique string, so no test sees another's data. Results come back as
 * async events whose "value", "exists" or "Id" the tests compare, and an ordered query dispatches
 * one event per child.
 */
package com.dalveza.lightbikes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class DatabaseTest extends FirebaseGMTestBase {

    /**
     * Puts unique at key "0" and each given segment at the next key, in the order a LinkedHashMap
     * keeps. For example, ref("scores", "fay") gives {"0":unique,"1":"scores","2":"fay"}, and
     * equal calls give equal strings, which the comparison with the event's "ref" relies on.
     */
    private String ref(String... keys) {
        Map<String, String> path = new LinkedHashMap<String, String>();
        path.put("0", unique);
        for (int i = 0; i < keys.length; i++) {
            path.put(String.valueOf(i + 1), keys[i]);
        }
        return new JSONObject(path).toString();
    }

    private Object readNodeOnce(String ref) {
        gm.Firebase_DataBase_startListenerForSingle_Node_(ref);
        return runOne("DataBase_ForSingle_Node").get("value");
    }

    @Test
    public void writeAndRemoveData() throws Exception {
        gm.Firebase_DataBase_ReferenceExists_(ref());
        assertEquals(0.0, runOne("DataBase_ReferenceExists").get("exists"));

        gm.Firebase_DataBase_setString_(ref("name"), "Rider", 0);
        assertEquals(1.0, runOne("DataBase_setString").get("value"));
        gm.Firebase_DataBase_setDouble_(ref("speed"), 2.5, 0);
        run("");
        // Taken before the write so that the stored timestamp, in milliseconds, can be bounded
        // between this value and the time of the read.
        long before = System.currentTimeMillis();
        gm.Firebase_DataBase_setTimeStamp_(ref("seen"), 0);
        run("");
        gm.Firebase_DataBase_setNode_(ref("bike"), "{\"color\":\"cyan\",\"trail\":12}", 0);
        // A last argument of 1 stores the value under a generated child key, yet the event still
        // reports the parent path; the read below reaches that child through its only key.
        gm.Firebase_DataBase_setString_(ref("chat"), "hello", 1);
        assertEquals(ref("chat"), runOne("DataBase_setString").get("ref"));
        // Text that is not JSON is refused at once with -1 and no event; the trailing 0 is the
        // assertion's delta.
        assertEquals(-1.0, gm.Firebase_DataBase_setNode_(ref("bike"), "not JSON", 0), 0);

        JSONObject data = new JSONObject((String) readNodeOnce(ref()));
        assertEquals("Rider", data.getString("name"));
        assertEquals(2.5, data.getDouble("speed"), 0);
        assertTrue(data.getLong("seen") >= before && data.getLong("seen") <= System.currentTimeMillis());
        assertEquals(12, data.getJSONObject("bike").getInt("trail"));
        JSONObject chat = data.getJSONObject("chat");
        assertEquals("hello", chat.getString(chat.keys().next()));

        gm.Firebase_DataBase_removeValue_(ref());
        assertEquals(1.0, runOne("DataBase_removeValue").get("value"));
        gm.Firebase_DataBase_ReferenceExists_(ref());
        assertEquals(0.0, runOne("DataBase_ReferenceExists").get("exists"));
    }

    @Test
    public void pushKeysAreUniqueAndInTheOrderOfThePushes() {
        for (int i = 0; i < 5; i++) {
            gm.Firebase_DataBase_setNode_(ref("laps"), "{\"lap\":" + i + "}", 1);
        }
        run("");
        // With first argument 1 and no bounds or limit, the five children are expected back in the
        // order they were pushed.
        gm.Firebase_DataBase_startListenerForSingle_Ordened_(1, "", -1, "", -1, "", -1, 0, ref("laps"));
        assertEquals(List.of("{\"lap\":0}", "{\"lap\":1}", "{\"lap\":2}", "{\"lap\":3}", "{\"lap\":4}"),
                children("DataBase_ForSingle_Ordened"));
    }

    @Test
    public void listenUntilRemoved() {
        gm.Firebase_DataBase_setDouble_(ref("speed"), 2.5, 0);
        run("");
        double id = gm.Firebase_DataBase_startListener_Double_(ref("speed"));
        gm.Firebase_DataBase_startListener_String_(ref("name"));
        gm.Firebase_DataBase_startListener_Node_(ref());
        // Each new listener reports the current value at once; any String or Node events from this
        // run are dropped by the name filter.
        List<Map<String, Object>> first = run("DataBase_Double");
        assertEquals(2.5, first.get(0).get("value"));
        assertEquals(id, first.get(0).get("Id"));

        gm.Firebase_DataBase_setDouble_(ref("speed"), 3.75, 0);
        assertEquals(3.75, runOne("DataBase_Double").get("value"));
        gm.Firebase_DataBase_setString_(ref("name"), "Rider", 0);
        assertEquals("Rider", runOne("DataBase_String").get("value"));
        gm.Firebase_DataBase_setString_(ref("name"), "Rider Two", 0);
        // The node listener on the top path sends the whole node as JSON text, so only that the
        // new name appears in it is checked.
        assertTrue(((String) runOne("DataBase_Node").get("value")).contains("Rider Two"));

        gm.Firebase_DataBase_RemoveListener_(id);
        gm.Firebase_DataBase_setDouble_(ref("speed"), 4, 0);
        assertEquals(0, run("DataBase_Double").size());
        gm.Firebase_DataBase_RemoveAllListeners_();
        gm.Firebase_DataBase_setString_(ref("name"), "Rider Three", 0);
        // Both sizes must be zero: after RemoveAllListeners neither remaining listener reports.
        assertEquals(0, run("DataBase_String").size() + run("DataBase_Node").size());
    }

    @Test
    public void readOnce() {
        gm.Firebase_DataBase_setString_(ref("name"), "Rider", 0);
        gm.Firebase_DataBase_setDouble_(ref("speed"), 2.5, 0);
        run("");
        gm.Firebase_DataBase_startListenerForSingle_String_(ref("name"));
        gm.Firebase_DataBase_startListenerForSingle_Double_(ref("speed"));
        // The test relies on events arriving in call order: index 0 is the name, and index 1 is
        // the missing key, reported with exists 0.0.
        gm.Firebase_DataBase_startListenerForSingle_String_(ref("missing"));
        List<Map<String, Object>> strings = run("DataBase_ForSingle_String");
        assertEquals("Rider", strings.get(0).get("value"));
        assertEquals(0.0, strings.get(1).get("exists"));
        // Read again because the first Double event was dispatched in the run above and dropped by
        // its String filter.
        gm.Firebase_DataBase_startListenerForSingle_Double_(ref("speed"));
        assertEquals(2.5, runOne("DataBase_ForSingle_Double").get("value"));

        gm.Firebase_DataBase_setString_(ref("name"), "Rider Two", 0);
        // A one-shot read is not expected to report later changes.
        assertEquals(0, run("DataBase_ForSingle_String").size());
    }

    /**
     * Collects the values of the named events in dispatch order, one event per child for an
     * ordered query.
     */
    private List<Object> children(String event) {
        List<Object> values = new ArrayList<Object>();
        for (Map<String, Object> child : run(event)) {
            values.add(child.get("value"));
        }
        return values;
    }

    @Test
    public void orderedQueriesHonourOrderBoundsAndLimit() {
        gm.Firebase_DataBase_setNode_(ref("scores"),
                "{\"ann\":{\"score\":120},\"bob\":{\"score\":80},\"cid\":{\"score\":200},\"dee\":{\"score\":95},\"fay\":{\"score\":\"n/a\"}}", 0);
        run("");
        // Ordered by the score child, the test expects the top two. The string "n/a" sorts after
        // every number, so cid's 200 and fay's "n/a" come back, with the slash escaped in the JSON
        // text.
        double id = gm.Firebase_DataBase_startListener_Ordened_(0, "score", -1, "", -1, "", 1, 2, ref("scores"));
        assertEquals(List.of("{\"score\":200}", "{\"score\":\"n\\/a\"}"), children("DataBase_Ordened"));
        gm.Firebase_DataBase_setNode_(ref("scores", "fay"), "{\"score\":150}", 0);
        // Setting fay to 150 makes the listener resend its result, and now 150 and 200 are the top
        // two.
        assertEquals(List.of("{\"score\":150}", "{\"score\":200}"), children("DataBase_Ordened"));
        gm.Firebase_DataBase_RemoveListener_(id);
        gm.Firebase_DataBase_setNode_(ref("scores", "gus"), "{\"score\":300}", 0);
        assertEquals(0, run("DataBase_Ordened").size());

        // Ordered by key between "b" and "d": bob (80) and cid (200) fall inside, ann and dee fall
        // outside, and the limit of 10 cuts nothing.
        gm.Firebase_DataBase_startListenerForSingle_Ordened_(1, "", 0, "b", 1, "d", 0, 10, ref("scores"));
        assertEquals(List.of("{\"score\":80}", "{\"score\":200}"), children("DataBase_ForSingle_Ordened"));
        // Nothing in the score order starts at or after "z", so a single event with exists 0.0 is
        // expected, under the _Start name.
        gm.Firebase_DataBase_startListenerForSingle_Ordened_(0, "score", 0, "z", -1, "", 0, 1, ref("scores"));
        assertEquals(0.0, runOne("DataBase_ForSingle_Ordened_Start").get("exists"));
    }

    @Test
    public void pathsDecodeAndEncodeBack() {
        String path = "{\"0\":\"users\",\"1\":\"abc\"}";
        DatabaseReference users = gm.Firebase_DataBase_DecodeRef(path);
        assertEquals("abc", users.getKey());
        assertEquals("users", users.getParent().getKey());
        assertEquals(path, gm.ref2json(users));
        // An empty path decodes to the root and encodes back to "{}".
        assertEquals("{}", gm.ref2json(gm.Firebase_DataBase_DecodeRef("{}")));
    }
}
