/*
 * Keeps an in-memory FIFO of log packages, sends one at a time through the sender and moves on
 * after each response. The list and the sending flag are touched only inside tasks on this class's
 * scheduler. savePackage queues and persists a new package, enqueue only queues one reloaded from
 * the cache, and start begins sending. handleResponse pops the head, deletes its file on success,
 * forwards the response to the event handler and sends the next package.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.contract.ILogEventHandler;
import com.gg.sdk.event.log.contract.ILogPackageCache;
import com.gg.sdk.event.log.contract.ILogPackageHandler;
import com.gg.sdk.event.log.contract.ILogPackageSender;
import com.gg.sdk.event.log.util.LogEventLogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class LogPackageQueue implements ILogPackageHandler {


    private GGLogEventConfig config;
    private IThreadScheduler scheduler;
    private WeakReference<ILogEventHandler> configHandler;
    private WeakReference<ILogPackageSender> packageSender;
    private WeakReference<ILogPackageCache> packageCache;
    private LogEventLogger logger;
    /**
     * The head is the package in flight; it is removed only when a response arrives.
     */
    private List<GGLogEventPackage> queue;
    /**
     * Set when a send starts and cleared by the next response, so at most one package is
     * outstanding.
     */
    private AtomicBoolean sending;


    public LogPackageQueue(GGLogEventConfig config, ILogEventHandler configHandler) {
        scheduler = new ThreadSchedulerImp("h");
        logger = LogEventComponents.getLogger();
        this.queue = new ArrayList<>();
        configure(config, configHandler);
        // The sender and the cache are fetched on the scheduler. sending is also created here, so
        // sendNext depends on this task having run. Cached files are loaded at startup and reach
        // the queue through enqueue.
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                sending = new AtomicBoolean();
                packageSender = new WeakReference<>(LogEventComponents.getPackageSender(LogPackageQueue.this.config, LogPackageQueue.this, LogPackageQueue.this.configHandler.get()));
                packageCache = new WeakReference<>(LogEventComponents.getPackageCache(LogPackageQueue.this.config.context, LogPackageQueue.this));
                ILogPackageCache cache = packageCache.get();
                if (cache != null) {
                    cache.loadPackages();
                }
            }
        });
    }

    @Override
    public void configure(GGLogEventConfig config, ILogEventHandler configHandler) {
        this.config = config;
        this.configHandler = new WeakReference<>(configHandler);
    }

    @Override
    public void enqueue(final GGLogEventPackage ggLogEventPackage) {
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                queue.add(ggLogEventPackage);
            }
        });

    }

    @Override
    public void savePackage(final GGLogEventPackage ggLogEventPackage) {
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                queue.add(ggLogEventPackage);
                ILogPackageCache cache = packageCache.get();
                if (cache != null) {
                    cache.savePackage(ggLogEventPackage);
                }
            }
        });
    }

    @Override
    public void start() {
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                sendNext();
            }
        });
    }

    // sends the head of the queue unless a send is already in progress
    private void sendNext() {
        if (queue.isEmpty()) {
            logger.log("queue is empty, stop send");
            return;
        }
        // getAndSet claims the slot atomically; if the flag was already true, the head is still
        // waiting for its response.
        final boolean hasSending = sending.getAndSet(true);
        if (hasSending) {
            logger.log("package handler has sending, break");
            return;
        }
        // The head is read but not removed, so handleResponse can later drop the package that was
        // actually sent.
        final GGLogEventPackage pkg = queue.get(0);
        ILogPackageSender sender = packageSender.get();
        if (sender != null) {
            sender.send(pkg);
        }
    }

    @Override
    public void handleResponse(final ResponseData response) {
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                if (queue.isEmpty()) {
                    logger.log("queue is empty, stop send");
                    return;
                }
                sending.set(false);
                // The head is removed on failure as well. Its cache file is kept, so a failed
                // package is sent again only when loadPackages next runs.
                final GGLogEventPackage pkg = queue.remove(0);
                if (response.getCode() == 0 && pkg != null) {
                    ILogPackageCache cache = packageCache.get();
                    if (cache != null) {
                        cache.deletePackage(pkg);
                    }
                }
                // Sending continues until the queue is empty.
                sendNext();
            }
        });

        // Forwarded at once on the caller's thread, separately from the queue task above.
        final ILogEventHandler handler = configHandler.get();
        if (handler != null && response != null) {
            handler.handleResponse(response);
        }
    }
}
