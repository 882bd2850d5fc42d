/*
 * Entry point that builds or reuses the shared NetUtils.logHandler from a config and turns debug
 * logging off. It keeps only a weak reference to the handler; the static field is what keeps the
 * handler alive.
 */
package com.tools.iap;

import java.lang.ref.WeakReference;

public final class LogManager {
    public WeakReference<Reporter> logHandlerRef;

    public LogManager(LogConfig config) {
        setConfig(config);
    }

    public final void setConfig(LogConfig logConfig) {
        if (logConfig == null) return;

        NetUtils.getSettings().debugEnabled = false;

        // 实例化log处理器
        if (NetUtils.logHandler == null) {
            NetUtils.logHandler = new LogEventHandler(logConfig);
        }
        NetUtils.logHandler.setConfig(logConfig);
        logHandlerRef = new WeakReference<>(NetUtils.logHandler);
    }

}
