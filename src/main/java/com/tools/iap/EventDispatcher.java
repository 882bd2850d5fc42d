/*
 * Contract for a package queue: configure it, start sending, add packages, and receive send
 * results.
 */
package com.tools.iap;

public interface EventDispatcher {
    void init(LogConfig config, Reporter reporter);
    void start();
    void enqueue(LogPackage p);
    void enqueueFirst(LogPackage p);
    void onSent(HttpResponse response);
}
