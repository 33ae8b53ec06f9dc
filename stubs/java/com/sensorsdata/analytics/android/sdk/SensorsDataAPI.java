// Stand-in for the Sensors Analytics SDK (not served): the called members. It keeps the ids, the user
// profile and the tracked events (with their distinct id) instead of sending them.
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorsDataAPI {
    private static final SensorsDataAPI instance = new SensorsDataAPI();

    /** The options of the last start, null before a start. */
    public static volatile SAConfigOptions options;
    /** Tracked events, oldest first: name under "event", the distinct id under "distinct_id", then the properties. */
    public final List<JSONObject> events = new CopyOnWriteArrayList<>();
    public final Map<String, Object> profile = new ConcurrentHashMap<>();
    private volatile String anonymousId = UUID.randomUUID().toString();

    public static SensorsDataAPI sharedInstance() {
        return instance;
    }

    /**
     * Only stores the options, and sharedInstance works without a start; before a start, the SDK
     * gives an instance that records nothing.
     */
    public static void startWithConfigOptions(Context context, SAConfigOptions configOptions) {
        options = configOptions;
    }

    public String getDistinctId() {
        return anonymousId;
    }

    public void identify(String distinctId) {
        anonymousId = distinctId;
    }

    /**
     * No login id is kept here, so there is nothing to clear; the SDK's logout clears the login
     * id.
     */
    public void logout() {
    }

    public void profileSetOnce(String property, Object value) {
        profile.putIfAbsent(property, value);
    }

    public void profileSet(JSONObject properties) {
        for (java.util.Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
            String key = keys.next();
            profile.put(key, properties.opt(key));
        }
    }

    public void trackAppInstall(JSONObject properties) {
        track("$AppInstall", properties);
    }

    public void track(String eventName) {
        track(eventName, new JSONObject());
    }

    public void track(String eventName, JSONObject properties) {
        try {
            JSONObject event = new JSONObject(properties.toString());
            events.add(event.put("event", eventName).put("distinct_id", getDistinctId()));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void flush() {
    }
}
