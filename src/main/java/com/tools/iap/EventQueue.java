/*
 * Keeps an in-memory list of log packages and sends them one at a time through the RequestSender
 * shared in NetUtils, with the shared LogCache as its listener. Queue changes are posted to the
 * handler executor instead of running on the caller's thread. The constructor binds the shared
 * sender and store to this queue. start triggers sendNext, and the sender answers through onSent,
 * which drops the head, tells the listener on success and sends the next package.
 */
package com.tools.iap;

import android.app.Application;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EventQueue implements EventDispatcher {

    public WeakReference<Reporter> reporter;

    /**
     * Passes the head package to the sender without removing it, because onSent removes it later;
     * start and onSent call this from the handler.
     */
    public final void sendNext() {
        if (this.queue.isEmpty()) {
            if (this.debug.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "queue is empty, stop send");
            }
            return;
        }
        // getAndSet returns the old value, so only the call that flips the flag from false to true
        // goes on; the flag is cleared again only in onSent.
        if(sending.getAndSet(true)) {
            if (this.debug.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "package handler has sending, break");
            }
            return;
        }

        LogPackage _pkg = queue.get(0);
        RequestSender eventSender = this.sender.get();
        if (eventSender != null) {
            eventSender.send(_pkg);
        }
    }


    public DebugConfig debug;
    public List<LogPackage> queue;
    public WeakReference<QueueListener> listener;
    public WeakReference<RequestSender> sender;
    public TaskExecutor handler;

    /**
     * Assigned only inside the constructor's posted task, so sendNext and onSent depend on that
     * task having run before they touch the flag.
     */
    public AtomicBoolean sending;

    public LogConfig config;

    /**
     * Builds the executor, settings and empty list on the calling thread, then posts the wiring of
     * the shared sender and store to the handler.
     */
    public EventQueue(LogConfig config, Reporter reporter) {
        this.handler = new SerialExecutor("p");
        this.debug = NetUtils.getSettings();
        this.queue = new ArrayList<>();
        this.init(config, reporter);

        ((SerialExecutor)this.handler).execute(new Runnable() {
            @Override
            public void run() {
                sending = new AtomicBoolean();
                Reporter _reporter = EventQueue.this.reporter.get();

                // shared sender, created once and re-bound to this queue
                if (NetUtils.requestSender == null) {
                    NetUtils.requestSender = new RequestSender(config, _reporter, EventQueue.this);
                }
                // init runs on both paths, so an existing shared sender takes this queue's config
                // and reports results here; this queue holds it only weakly, and the strong
                // reference stays in NetUtils.
                NetUtils.requestSender.init(config, _reporter, EventQueue.this);
                RequestSender requestSender = NetUtils.requestSender;
                sender = new WeakReference<RequestSender>(requestSender);

                Application application = config.application;
                // shared store, created once and re-attached to this queue
                if (NetUtils.logStore == null) {
                    NetUtils.logStore = new LogCache(application, EventQueue.this);
                }
                NetUtils.logStore.attach(application, EventQueue.this);
                QueueListener logStore = NetUtils.logStore;
                listener = new WeakReference<QueueListener>(logStore);

                // onReady fires only after both the sender and listener references are set.
                QueueListener queueListener = listener.get();
                if (queueListener != null) {
                    queueListener.onReady();
                }
            }
        });
    }

    /**
     * Sending begins only through this call or a later onSent; enqueue alone never calls sendNext.
     */
    @Override
    public void start() {
        final EventQueue self = this;
        ((SerialExecutor)self.handler).execute(new Runnable() {
            @Override
            public void run() {
                EventQueue.this.sendNext();
            }
        });
    }

    /**
     * The queue update is posted to the handler, while the reporter is called directly on the
     * thread that delivered the response.
     */
    @Override
    public void onSent(final HttpResponse response) {
        final EventQueue self = this;
        ((SerialExecutor)self.handler).execute(new Runnable() {
            @Override
            public void run() {
                if (self.queue.isEmpty()) {
                    if (self.debug.debugEnabled) {
                        Log.println(Log.ERROR, "GGEventLog", "queue is empty, stop send");
                    }
                    return;
                }
                self.sending.set(false);

                // The head is removed whatever the status; 0, which RequestSender sets for HTTP
                // 200, counts as success, and only then is the listener told.
                LogPackage head = self.queue.remove(0);
                // sent successfully
                if(response.statusCode == 0) {
                    if (head != null) {
                        QueueListener listener = self.listener.get();
                        if (listener != null) {
                            listener.onSent(head);
                        }
                    }
                }
                // send next
                self.sendNext();
            }
        });

        // The reporter is held weakly; if it is gone the result is dropped.
        Reporter reporter = this.reporter.get();
        if (reporter == null) return;
        reporter.onResult(response);
    }

    @Override
    public void init(LogConfig config, Reporter reporter) {
        this.config = config;
        this.reporter = new WeakReference<>(reporter);
    }

    @Override
    public void enqueue(final LogPackage pkg) {
        final EventQueue self = this;
        ((SerialExecutor)self.handler).execute(new Runnable() {
            @Override
            public void run() {
                self.queue.add(pkg);
                QueueListener listener = self.listener.get();
                if (listener != null) {
                    listener.onEnqueue(pkg);
                }
            }
        });
    }

    /**
     * Adds the package at the tail like enqueue, but without calling onEnqueue.
     */
    @Override
    public void enqueueFirst(final LogPackage pkg) {
        final EventQueue self = this;
        ((SerialExecutor)self.handler).execute(new Runnable() {
            @Override
            public void run() {
                self.queue.add(pkg);
            }
        });
    }
}
