// Stand-in for the game engine runner's native bridge (a host program, not rebuilt here): it keeps
// the DS maps that the extension fills and puts each dispatched map on the game's async event
// queue, which the example and the tests read.
package com.yoyogames.runner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RunnerJNILib {

    /** One dispatched event: the async event type and the map it carries. */
    public static final class AsyncEvent {
        public final int type;
        public final Map<String, Object> map;

        AsyncEvent(int type, Map<String, Object> map) {
            this.type = type;
            this.map = map;
        }
    }

    /** The game's async event queue, in the order the events were dispatched. */
    public static final Queue<AsyncEvent> asyncEvents = new ConcurrentLinkedQueue<AsyncEvent>();

    private static final Map<Integer, Map<String, Object>> maps = new HashMap<Integer, Map<String, Object>>();
    private static int nextMap = 0;

    /** Creates a DS map holding keys[i] with values[i], or with doubles[i] where values[i] is null. */
    public static synchronized int jCreateDsMap(String[] keys, String[] values, double[] doubles) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; keys != null && i < keys.length; i++) {
            map.put(keys[i], values != null && values[i] != null ? values[i] : (Object) doubles[i]);
        }
        maps.put(++nextMap, map);
        return nextMap;
    }

    public static synchronized void DsMapAddString(int map, String key, String value) {
        maps.get(map).put(key, value);
    }

    public static synchronized void DsMapAddDouble(int map, String key, double value) {
        maps.get(map).put(key, value);
    }

    /** Hands the map to the game as an async event of the given type; the runner owns it from then on. */
    public static synchronized void CreateAsynEventWithDSMap(int map, int eventType) {
        asyncEvents.add(new AsyncEvent(eventType, maps.remove(map)));
    }
}
