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
    /**
     * Names the package's cache file: "timestamp-expiry-" and a number of its own, so that packages
     * made in the same second keep files of their own. A restored package keeps its file's name.
     */
    public String cacheName;

    public LogPackage(String gameId, HashMap<String, String> logs, long expiry, long timestamp) {
        this.gameId = gameId;
        this.logs = logs;
        this.expiry = expiry;
        this.timestamp = timestamp;
        this.cacheName = timestamp + "-" + expiry + "-" + System.nanoTime();
    }
}
