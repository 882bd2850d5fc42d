/*
 * ThreadFactory used by SerialExecutor. It takes threads from the default factory and gives them a
 * prefixed name, a slightly raised priority and a handler that discards uncaught exceptions.
 */
package com.tools.iap;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 统一的线程命名规范
 */
public class NamedThreadFactory implements ThreadFactory {

    public String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread t = Executors.defaultThreadFactory().newThread(r);
        // MAX_PRIORITY - 1 is priority 9.
        t.setPriority(Thread.MAX_PRIORITY - 1);
        // A default name such as pool-2-thread-1 with prefix k becomes gg-core-pool-2-thread-1-k.
        t.setName("gg-core-" + t.getName() + "-" + namePrefix);
        t.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // 忽略未捕获的异常
            }
        });
        return t;
    }
}
