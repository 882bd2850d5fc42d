/*
 * Queued work item that stamps a log map with the current time and hands it, as a LogPackage, to
 * the shared dispatcher.
 */
package com.tools.iap;

import java.util.HashMap;

/**
 * log发送task
 */
public class LogSendTask implements Runnable {

    public final LogEventHandler handler;
    public final HashMap logs;
    public final long time;

    public LogSendTask(LogEventHandler handler, HashMap logs, long time) {
        this.handler = handler;
        this.logs = logs;
        this.time = time;
    }

    @Override
    public void run() {
        // Whole seconds, the same unit LogCache compares against the expiry.
        long timeStamp = System.currentTimeMillis() / 1000;

        logs.put("client_time", String.valueOf(timeStamp));
        // 封装最后的存储对象
        LogPackage logPackage = new LogPackage(handler.config.gameId, new HashMap<>(logs), time, timeStamp);
        EventDispatcher callback = handler.callbackRef.get();

        // If the dispatcher is gone, the event is dropped without being stored or sent.
        if (callback != null) {
            callback.enqueue(logPackage);
            callback.start();
        }
    }
}
