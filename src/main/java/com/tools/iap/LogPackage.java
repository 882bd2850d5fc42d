package com.tools.iap;

import java.util.HashMap;

/**
 * One IAP log event waiting to be posted: the game id, the logged values, and its expiry and
 * timestamp in seconds.
 */
public class LogPackage {
    public final String gameId;
    public final HashMap<String, String> logs;
    public final long expiry;
    public final long timestamp;

    public LogPackage(String gameId, HashMap<String, String> logs, long expiry, long timestamp) {
        this.gameId = gameId;
        this.logs = logs;
        this.expiry = expiry;
        this.timestamp = timestamp;
    }
}
