/*
 * Validates incoming logs, hands them to a scheduled task, and reports send results to the
 * caller's callback on the main thread. init stores the config and, on its scheduler, obtains the
 * shared package queue, which in turn creates the sender and the cache. Responses come back from
 * the package queue and are routed by code: 0 means success and any other value means failure.
 */
package com.gg.sdk.event.log;

import android.os.Handler;
import android.os.Looper;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.callback.IGGEventLogCallback;
import com.gg.sdk.event.log.contract.ILogEventHandler;
import com.gg.sdk.event.log.contract.ILogPackageHandler;
import com.gg.sdk.event.log.util.LogEventLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LogEventHandler implements ILogEventHandler {

    GGLogEventConfig config;
    IThreadScheduler scheduler;
    LogEventLogger logger;
    /**
     * Weak because LogEventComponents owns the queue; it is set asynchronously by init, so it
     * stays null until that task runs.
     */
    WeakReference<ILogPackageHandler> packageHandler;


    private LogEventHandler(GGLogEventConfig config) {
        logger = LogEventComponents.getLogger();
        scheduler = new ThreadSchedulerImp("c");
        this.init(config);
    }


    public static ILogEventHandler create(GGLogEventConfig config) {
        return new LogEventHandler(config);
    }

    @Override
    public void init(GGLogEventConfig config) {
        if (config == null) {
            logger.log("GGLogEventHandler init -> GGLogEventConfig is empty");
            return;
        }
        this.config = config;
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                // Passing this lets the queue report responses back to this handler.
                packageHandler = new WeakReference<>(LogEventComponents.getPackageHandler(LogEventHandler.this.config, LogEventHandler.this));
            }
        });

    }

    @Override
    public void logEvents(HashMap<String, String> logs, long expirationTime) {

        // The literal string "null" is rejected along with null and empty game ids.
        if (config == null || config.getGameId() == null || "".equals(config.getGameId()) || "null".equals(config.getGameId())) {
            logger.log("gameId is empty");
            return;
        }
        if (logs == null || logs.size() == 0) {
            logger.log("logs is empty");
            return;
        }

        scheduler.add(new LogEventTask(this, logs, expirationTime));
    }

    @Override
    public void handleResponse(final ResponseData response) {
        if (response == null) {
            logger.log("launchEventResponseTask -> ResponseData is empty");
            return;
        }
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    logger.log("launchEventResponseTask -> ResponseData is empty");
                    return;
                }
                if (config == null) {
                    logger.log("launchEventResponseTask -> GGLogEventConfig is empty");
                    return;
                }

                IGGEventLogCallback callback = config.callback;
                if (callback == null) {
                    logger.log("launchEventResponseTask -> IGGEventLogCallback is empty");
                    return;
                }

                // Callbacks are posted to the main looper, so they run on the main thread rather
                // than on the scheduler. The sender has already mapped HTTP 200 to code 0.
                Handler handler = new Handler(Looper.getMainLooper());
                if (response.getCode() == 0) {
                    handler.post(new SuccessCallbackTask(LogEventHandler.this, callback, response));
                } else {
                    handler.post(new FailureCallbackTask(LogEventHandler.this, callback, response));
                }
            }
        });


    }
}
