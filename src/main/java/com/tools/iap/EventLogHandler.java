/*
 * Takes batches of log key/value pairs and hands each valid batch, with a player id, to a LogTask
 * on this handler's own worker. init stores the LogConfig at once. It then posts a task that
 * creates the shared NetworkHub.packageHandler if it is absent, attaches it to this config and
 * handler, and keeps only a weak reference to it. reportResponse is the route back from that
 * package handler after each send; it checks its inputs and writes debug logs.
 */
package com.tools.iap;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EventLogHandler implements EventHandler {

    public WeakReference<PackageHandler> packageHandlerRef;
    public LogConfig logConfig;

    public DebugFlags config;
    public TaskRunner worker;

    public EventLogHandler(LogConfig config) {
        this.config = NetworkHub.getConfig();
        this.worker = new NamedWorker("l");
        this.init(config);
    }

    @Override
    public void init(LogConfig config) {
        // A null config leaves any earlier logConfig in place, so logEvents either keeps using it
        // or keeps rejecting input.
        if (config == null) {
            if (this.config.debug) {
                Log.e("GGEventLog", "GGLogEventHandler init -> GGLogEventConfig is empty");
            }
            return;
        }

        // Set before posting so that logEvents can check gameId right away, even before the posted
        // task has run.
        this.logConfig = config;
        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                LogConfig logConfig = EventLogHandler.this.logConfig;
                if (NetworkHub.packageHandler == null) {
                    NetworkHub.packageHandler = new PackageQueue(logConfig, EventLogHandler.this);
                }
                NetworkHub.packageHandler.attach(logConfig, EventLogHandler.this);
                PackageHandler packageHandler = NetworkHub.packageHandler;
                packageHandlerRef = new WeakReference<>(packageHandler);
            }
        });
    }

    @Override
    public void logEvents(final HashMap<String, String> logs, long playerId) {
        // Only null, empty and the exact lowercase text "null" are rejected here; "NULL" would
        // pass, unlike with NetworkHub.isBlank.
        if (logConfig == null || logConfig.gameId == null || "".equals(logConfig.gameId) || "null".equals(logConfig.gameId)) {
            if (config.debug) {
                Log.e("GGEventLog", "gameId is empty");
            }
            return;
        }
        if (logs == null || logs.size() == 0) {
            if (config.debug) {
                Log.e("GGEventLog", "logs is empty");
            }
            return;
        }
        ((NamedWorker) this.worker).post(new LogTask(this, logs, playerId));
    }

    @Override
    public void reportResponse(final HttpResponse response) {
        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    if (config.debug) {
                        Log.e("GGEventLog", "launchEventResponseTask -> ResponseData is empty");
                    }
                    return;
                }
                if (logConfig == null) {
                    if (config.debug) {
                        Log.e("GGEventLog", "launchEventResponseTask -> GGLogEventConfig is empty");
                    }
                    return;
                }
                if (config.debug) {
                    Log.e("GGEventLog", "launchEventResponseTask -> IGGEventLogCallback is empty");
                }
            }
        });
    }
}
