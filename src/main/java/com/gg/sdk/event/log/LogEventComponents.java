/*
 * Keeps one shared instance of each logging component in static fields. Each getter creates its
 * instance on the first request and reapplies the latest arguments on every later request. These
 * static fields are the strong references that keep the components alive, because the components
 * refer to each other only through weak references.
 */
package com.gg.sdk.event.log;

import android.content.Context;

import com.gg.sdk.event.log.contract.ILogEventHandler;
import com.gg.sdk.event.log.contract.ILogPackageCache;
import com.gg.sdk.event.log.contract.ILogPackageHandler;
import com.gg.sdk.event.log.contract.ILogPackageSender;
import com.gg.sdk.event.log.util.LogEventLogger;

public class LogEventComponents {

    private static LogEventLogger logger;
    private static ILogEventHandler eventHandler;
    private static ILogPackageHandler packageHandler;
    private static ILogPackageSender packageSender;
    private static ILogPackageCache packageCache;

    public static LogEventLogger getLogger() {
        if (logger == null) {
            logger = new LogEventLogger();
        }
        return logger;
    }

    public static ILogEventHandler getEventHandler(final GGLogEventConfig config) {
        if (eventHandler == null) {
            eventHandler = LogEventHandler.create(config);
        }
        // init runs even right after creation, so the config passed most recently always takes
        // effect.
        eventHandler.init(config);
        return eventHandler;
    }

    public static ILogPackageHandler getPackageHandler(final GGLogEventConfig config, final ILogEventHandler eventConfigHandler) {
        if (packageHandler == null) {
            // The queue's constructor in turn requests the sender and the cache from this class,
            // so one call here wires up the whole chain.
            packageHandler = new LogPackageQueue(config, eventConfigHandler);
        }
        packageHandler.configure(config, eventConfigHandler);
        return packageHandler;
    }

    public static ILogPackageSender getPackageSender(final GGLogEventConfig config, final ILogPackageHandler packageHandler, final ILogEventHandler eventConfigHandler) {
        if (packageSender == null) {
            packageSender = new LogPackageSender(config, eventConfigHandler, packageHandler);
        }
        packageSender.init(config, eventConfigHandler, packageHandler);
        return packageSender;
    }

    public static ILogPackageCache getPackageCache(final Context context, final ILogPackageHandler packageHandler) {
        if (packageCache == null) {
            packageCache = new FileLogPackageCache(context, packageHandler);
        }
        // Later calls replace the handler and, when given a context, the directory.
        packageCache.attach(context, packageHandler);
        return packageCache;
    }




}
