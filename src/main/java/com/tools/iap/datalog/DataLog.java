/*
 * Singleton that turns an event and a product id into a parameter map and hands it to the Reporter
 * held by its LogManager. init must run first, because it builds the LogManager from appId and
 * gameId and sets started; until then logEvent does nothing. appId and gameId must be set before
 * init, since init reads them.
 */
package com.tools.iap.datalog;

import android.app.Activity;

import com.tools.iap.LogConfig;
import com.tools.iap.LogManager;
import com.tools.iap.Reporter;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class DataLog {

    public String gameId;
    public String appId;
    public LogManager client;
    public boolean started;
    public JSONObject extras;

    public static final DataLog instance = new DataLog();

    public void logEvent(String event, String itemId) {
        if (!started) return;
        HashMap<String, String> params = new HashMap<>();
        try {
            // The extras are copied first, so a default key below overwrites an extra of the same
            // name.
            if (extras != null && extras.length() > 0) {
                for (Iterator<String> it = extras.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = extras.optString(key);
                    params.put(key, value);
                }
            }
            // Seconds since the epoch; for example, 1700000000123 ms becomes 1700000000.
            long timestamp = System.currentTimeMillis() / 1000;
            // default params
            params.put("event_msg", event);
            params.put("productid", itemId);
            params.put("event_time", String.valueOf(timestamp));
            params.put("event_type", "iap_log");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If a put above throws, the parameters gathered so far are still reported.
        Reporter reporter = this.client.logHandlerRef.get();
        // Events are kept for 30 days; the expiry is in seconds.
        if (reporter != null) reporter.report(params, 2592000L);
    }

    public void init(Activity context) {
        LogConfig config = new LogConfig(context.getApplication(), this.appId, this.gameId, false, null);

        this.client = new LogManager(config);
        extras = new JSONObject();
        try {
            extras.put("game_id", this.gameId);
            // started is set only when the game_id put succeeds.
            started = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
