/*
 * Makes pool threads from the default factory, one step below maximum priority, named with a
 * "gg-core-" prefix plus the tag, and with an uncaught-exception handler that discards whatever
 * escapes.
 */
package com.gg.sdk.core.scheduler;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ThreadFactoryImp implements ThreadFactory {
    private  String tag;
    public ThreadFactoryImp(String tag){
        this.tag = tag;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread newThread = Executors.defaultThreadFactory().newThread(runnable);
        newThread.setPriority(Thread.MAX_PRIORITY -1);
        // With tag "net", the default name "pool-1-thread-1" becomes
        // "gg-core-pool-1-thread-1-net".
        newThread.setName("gg-core-" + newThread.getName() +"-" + this.tag);
        newThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable) {

            }
        });
        return newThread;
    }
}
