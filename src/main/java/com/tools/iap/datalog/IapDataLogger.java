/*
 * Builds and sends purchase log events through an EventReporter, but only after init has run. init
 * creates the reporter from appId and gameId, which are read at that moment, so they must be set
 * first. It then seeds extras with game_id and only then sets enabled. Until enabled is set,
 * logEvent returns at once. Each event copies every extras entry into a string map, adds the
 * message, product id, time in seconds and a fixed type, and hands the map to the reporter's
 * handler when one is present.
 */
package com.tools.iap.datalog;

import android.app.Activity;
import android.app.Application;

import com.tools.iap.EventHandler;
import com.tools.iap.EventReporter;
import com.tools.iap.LogConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IapDataLogger {
    /**
     * Shared single instance; the billing classes log through this field, so init must run on it
     * for their events to be sent.
     */
    public static final IapDataLogger instance = new IapDataLogger();
    public boolean enabled;
    public String appId;
    public String gameId;
    public EventReporter reporter;
    public JSONObject extras;
    public void logEvent(String event, String productId) {
        if (!enabled) return;
        HashMap<String, String> eventBundle = new HashMap<>();
        try {
            if (extras != null && extras.length() > 0) {
                Iterator<String> keys = extras.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // optString turns each extras value into text, so non-string values such as
                    // numbers still fit the String map.
                    String value = extras.optString(key);
                    eventBundle.put(key, value);
                }
            }
            // Milliseconds are cut down to whole seconds: 1700000000123 becomes 1700000000.
            long timestamp = System.currentTimeMillis() / 1000;
            eventBundle.put("event_msg", event);
            eventBundle.put("productid", productId);
            eventBundle.put("event_time", String.valueOf(timestamp));
            eventBundle.put("event_type", "iap_log");
        } catch (Exception e) {
            e.printStackTrace();
        }
        EventHandler eventHandler = reporter.handlerRef.get();
        // When handlerRef yields null, the event is dropped without error.
        if (eventHandler != null) eventHandler.handleEvent(eventBundle, -1702967296L);
    }
    public void init(Activity activity) {
        String app_name = appId;
        String channel = gameId;
        boolean debug = false;
        Application application = activity.getApplication();
        LogConfig config = new LogConfig(application, app_name, channel, debug, null);
        reporter =  new EventReporter(config);
        extras = new JSONObject();
        try {
            extras.put("game_id", gameId);
        } catch (JSONException e) {
            e.printStackTrace();
            // Returning here leaves enabled false, so every later logEvent call does nothing.
            return;
        }
        enabled = true;
    }
}
