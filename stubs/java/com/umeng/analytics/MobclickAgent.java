// Stand-in for the Umeng analytics SDK (not served): the called member; keeps the events it is given.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MobclickAgent {
    /** The events received, oldest first: the event id under "event", then its values. */
    public static final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    /**
     * Needs no UMConfigure init, which the SDK requires before events.
     */
    public static void onEventObject(Context context, String eventId, Map<String, Object> map) {
        Map<String, Object> event = new HashMap<>(map);
        event.put("event", eventId);
        events.add(event);
    }
}
