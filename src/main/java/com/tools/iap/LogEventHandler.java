/*
 * Entry point for reporting log events: it checks the game id and the log map, then queues a
 * LogSendTask on its own serial queue. setConfig stores the config and queues a task that creates
 * or reuses the shared NetUtils.logCallback dispatcher. LogSendTask later reads that dispatcher
 * through callbackRef, and the shared queue makes this setup run before any send queued after it.
 * onResult sends HTTP results through the same queue, where they only produce debug log lines.
 */
package com.tools.iap;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * 日志事件处理器
 */
public class LogEventHandler implements Reporter {
    /**
     * Set only by launchLogStoreTask on the queue thread; null until the first setup task has run.
     */
    public WeakReference<EventDispatcher> callbackRef;

    public TaskExecutor taskExecutor;
    public LogConfig config;
    public DebugConfig settings;

    public LogEventHandler(LogConfig logConfig) {
        this.taskExecutor = new SerialExecutor("l");
        this.settings = NetUtils.getSettings();
        this.setConfig(logConfig);
    }

    @Override
    public void setConfig(LogConfig logConfig) {
        // A null config keeps the previous one and queues nothing.
        if (logConfig == null) {
            if (settings.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "GGLogEventHandler init -> GGLogEventConfig is empty");
            }
            return;
        }
        // config is assigned before the setup task is queued, so report passes its check only once
        // that task is already ahead of it in the queue.
        this.config = logConfig;
        ((SerialExecutor) taskExecutor).execute(new Runnable() {

            @Override
            public void run() {
                LogEventHandler.this.launchLogStoreTask(LogEventHandler.this.config);
            }
        });
    }

    @Override
    public void report(HashMap<String, String> logs, long expiry) {
        // A gameId that is null, empty or the literal text null counts as missing.
        if (this.config == null || this.config.gameId == null || "".equals(this.config.gameId)
                || "null".equals(this.config.gameId)) {
            if (settings.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "gameId is empty");
            }
            return;
        }

        if (logs == null || logs.size() == 0) {
            if (settings.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "logs is empty");
            }
            return;
        }

        ((SerialExecutor) taskExecutor).execute(new LogSendTask(LogEventHandler.this, logs, expiry));
    }

    @Override
    public void onResult(final HttpResponse response) {
        ((SerialExecutor) taskExecutor).execute(new Runnable() {
            @Override
            public void run() {
                LogEventHandler.this.launchEventResponseTask(response);
            }
        });
    }


    // 初始化数据存储队列
    private void launchLogStoreTask(LogConfig logConfig) {
        // The dispatcher is shared through NetUtils, so repeated setConfig calls, or several
        // handlers, reuse one instance and only re-init it.
        if (NetUtils.logCallback == null) {
            NetUtils.logCallback = new EventQueue(logConfig, this);
        }
        // 透传数据存储操作
        NetUtils.logCallback.init(logConfig, this);
        callbackRef = new WeakReference<>(NetUtils.logCallback);
    }


    // 输出响应处理的错误日志
    private void launchEventResponseTask(HttpResponse response) {
        // Every branch returns early when debug is off, so with debugging disabled, as LogManager
        // sets it, this method has no effect.
        String message;
        if (response == null) {
            if (!settings.debugEnabled) {
                return;
            }
            message = "launchEventResponseTask -> ResponseData is empty";
        } else if (config == null) {
            if (!settings.debugEnabled) {
                return;
            }
            message = "launchEventResponseTask -> GGLogEventConfig is empty";
        } else {
            if (!settings.debugEnabled) {
                return;
            }
            message = "launchEventResponseTask -> IGGEventLogCallback is empty";
        }
        Log.println(Log.ERROR, "GGEventLog", message);
    }
}
