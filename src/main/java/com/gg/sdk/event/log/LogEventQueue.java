/*
 * Buffers log events in an in-memory list and sends them one at a time, keeping each one in a
 * store until the server accepts it. Every public method except the listener call in onResponse
 * only posts a task to the scheduler, and the list, the sending flag and the store and sender
 * references are used inside those tasks. The constructor adds its setup task before any other
 * task can be added. flush starts a send, the sender reports back through onResponse, and
 * onResponse drops the head event, deletes it from the store on code 0 and sends the next one.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.interfaces.LogEventListener;
import com.gg.sdk.event.log.interfaces.LogEventQueueManager;
import com.gg.sdk.event.log.interfaces.LogEventStore;
import com.gg.sdk.event.log.interfaces.LogEventSubmitter;
import com.gg.sdk.event.log.util.DebugLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogEventQueue implements LogEventQueueManager {


    private GGLogEventConfig config;
    private WeakReference<LogEventListener> listener;
    private WeakReference<LogEventSubmitter> sender;

    private WeakReference<LogEventStore> store;
    /**
     * True while one event is out for delivery. It is created in the setup task, so only tasks run
     * after that task can use it.
     */
    private AtomicBoolean sending;
    private IThreadScheduler scheduler;

    private DebugLogger logger;

    /**
     * The head of the list is the event being sent, and it is removed only when a response
     * arrives.
     */
    private List<LogEvent> queue;

    public LogEventQueue(GGLogEventConfig config, LogEventListener listener){
        this.scheduler = new ThreadSchedulerImp("h");
        this.logger = GGLogEventFactory.getLogger();
        this.queue = new ArrayList<>();

        this.init(config,listener);
        this.scheduler.add(new Runnable() {
            @Override
            public void run() {
                sending = new AtomicBoolean();
                // The sender and store are created on the scheduler and held weakly, so if either
                // is collected, later sends or saves are skipped without notice.
                LogEventSubmitter dispatcher = GGLogEventFactory.getDispatcher(config,LogEventQueue.this,LogEventQueue.this.listener.get());
                sender = new WeakReference<>(dispatcher);
                LogEventStore cacheManager = GGLogEventFactory.getCache(config.context,LogEventQueue.this);
                store = new WeakReference<>(cacheManager);
                LogEventStore manager = store.get();
                if (manager != null) {
                    manager.start();
                }
            }
        });
    }


    @Override
    public void init(GGLogEventConfig config, LogEventListener listener) {
        this.config = config;
        this.listener = new WeakReference<>(listener);

    }

    /**
     * Adds to the list without saving to the store, unlike addEvent.
     */
    @Override
    public void enqueue(LogEvent event) {
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                queue.add(event);
            }
        });
    }

    @Override
    public void addEvent(LogEvent event) {

        scheduler.add(new Runnable() {
            @Override
            public void run() {
                queue.add(event);
                // The event is queued even when the store is gone, so it can still be sent but
                // will not survive a restart.
                LogEventStore manager = store.get();
                if (manager == null) {
                    return;
                }
                manager.save(event);
            }
        });
    }
    /**
     * Called only from scheduler tasks. getAndSet checks and claims the flag in one step, so two
     * flushes in a row submit the head only once.
     */
    private void sendNext(){
        if (queue.isEmpty()) {
            logger.logMessage("queue is empty, stop send");
            return;
        }
        if (sending.getAndSet(true)) {
            // a previous package is still waiting for its response
            logger.logMessage("package handler has sending, break");
            return;
        }
        // Peeks rather than removes, so the head stays in place until onResponse takes it off.
        LogEvent peek = queue.get(0);
        LogEventSubmitter submitter = sender.get();
        if (submitter == null) {
            return;
        }
        submitter.submit(peek);
    }

    @Override
    public void flush() {
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                sendNext();
            }
        });
    }
    @Override
    public void onResponse(final ResponseData response) {
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                if (queue.isEmpty()) {
                    logger.logMessage("queue is empty, stop send");
                    return;
                }
                // The flag is cleared before sendNext so the chain can go on. Any response removes
                // the head, and only code 0 deletes it from the store. For example, with [A, B]
                // and code -1 for A, A leaves the list but stays stored, and B is submitted.
                sending.set(false);
                LogEvent event = queue.remove(0);
                if (response.getCode() == 0 && event != null) {
                    LogEventStore manager = store.get();
                    if (manager != null) {
                        manager.delete(event);
                    }
                }
                sendNext();
            }
        });
        // The listener is told on the calling thread, not on the scheduler, so it can hear of a
        // response before the queue has removed the event.
        LogEventListener listener = this.listener.get();
        if(listener == null) return;
        if(response == null) return;
        listener.onResponse(response);
    }

}
