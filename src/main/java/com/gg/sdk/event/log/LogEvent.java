package com.gg.sdk.event.log;

import java.util.HashMap;

/**
 * One logged event. The timestamp and cache time are in seconds; the logs are what is posted.
 */
public class LogEvent {
    private final String gameId;
    private final HashMap<String, String> logs;
    private final long cacheTime;
    private final long timestamp;
    /**
     * Names the event's cache file: "timestamp-cacheTime-" and a number of its own, so that events
     * saved in the same second keep files of their own. A restored event keeps its file's name.
     */
    private String cacheName;

    public LogEvent(String gameId, HashMap<String, String> logs, long cacheTime, long timestamp) {
        this.gameId = gameId;
        this.logs = logs;
        this.cacheTime = cacheTime;
        this.timestamp = timestamp;
        this.cacheName = timestamp + "-" + cacheTime + "-" + System.nanoTime();
    }

    public String getCacheName() {
        return cacheName;
    }

    public void setCacheName(String cacheName) {
        this.cacheName = cacheName;
    }

    public String getGameId() {
        return gameId;
    }

    public HashMap<String, String> getLogs() {
        return logs;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public HashMap<String, String> getParams() {
        return logs;
    }
}
