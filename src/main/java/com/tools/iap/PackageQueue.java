/*
 * A FIFO queue of log packages that sends them one at a time and keeps a disk copy until the
 * server accepts each one. On the worker, the constructor creates or reuses the shared EventSender
 * and FileEventStore, attaches them to this queue and reloads cached packages. enqueue adds and
 * saves, enqueueSilently only adds, and triggerSend starts sending. Each onSendResult removes the
 * head and sends the next, so the head stays queued while its request is in flight.
 */
package com.tools.iap;

import android.app.Application;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PackageQueue implements PackageHandler {

    public WeakReference<EventSender2> senderRef;
    public WeakReference<EventHandler> handlerRef;
    public WeakReference<EventStore> storeRef;

    public LogConfig logConfig;

    public TaskRunner worker;
    public DebugFlags config;
    public List<LogPackage> queue;
    /**
     * True while a package is out; it stops sendNext from starting a second request before
     * onSendResult clears it. It is created inside the constructor's posted task, so sendNext
     * needs that task to have run.
     */
    public AtomicBoolean sending;

    public PackageQueue(LogConfig config, EventHandler handler) {
        this.worker = new NamedWorker("p");
        this.config = NetworkHub.getConfig();
        this.queue = new ArrayList<LogPackage>();
        this.attach(config, handler);

        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                sending = new AtomicBoolean();
                LogConfig logConfig = PackageQueue.this.logConfig;
                EventHandler eventHandler = handlerRef.get();
                if (NetworkHub.sender == null) {
                    NetworkHub.sender = new EventSender(logConfig, eventHandler, PackageQueue.this);
                }
                NetworkHub.sender.attach(logConfig, eventHandler, PackageQueue.this);
                EventSender2 sender = NetworkHub.sender;
                senderRef = new WeakReference<>(sender);

                Application application = PackageQueue.this.logConfig.application;
                if (NetworkHub.eventStore == null) {
                    NetworkHub.eventStore = new FileEventStore(application, PackageQueue.this);
                }
                // init runs even on an existing store, pointing its listener at this queue.
                NetworkHub.eventStore.init(application, PackageQueue.this);
                EventStore eventStore = NetworkHub.eventStore;
                storeRef = new WeakReference<>(eventStore);

                eventStore = storeRef.get();
                if (eventStore != null) {
                    eventStore.loadCachedPackages();
                }
            }
        });
    }

    @Override
    public void attach(LogConfig config, EventHandler handler) {
        this.logConfig = config;
        this.handlerRef = new WeakReference<>(handler);
    }

    @Override
    public void enqueue(final LogPackage ggLogEventPackage) {
        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                // Adding does not start sending; that needs triggerSend or a pending onSendResult.
                queue.add(ggLogEventPackage);
                EventStore eventStore = storeRef.get();
                if (eventStore != null) {
                    eventStore.savePackage(ggLogEventPackage);
                }
            }
        });
    }

    @Override
    public void enqueueSilently(final LogPackage ggLogEventPackage) {
        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                // FileEventStore calls this for packages read back from disk, which already have a
                // file, so nothing is saved again.
                queue.add(ggLogEventPackage);
            }
        });
    }

    @Override
    public void triggerSend() {
        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                sendNext();
            }
        });
    }

    @Override
    public void onSendResult(final HttpResponse responseData) {
        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                if (queue.isEmpty()) {
                    if (config.debug) {
                        Log.e("GGEventLog", "queue is empty, stop send");
                    }
                    return;
                }
                // Cleared before the sendNext call below so that the next package can go out.
                sending.set(false);
                // The head is removed whether or not the send succeeded; a failed package keeps
                // its file and comes back on the next loadCachedPackages.
                LogPackage sentPackage = queue.remove(0);
                if (responseData.code == 0 && sentPackage != null) {
                    EventStore eventStore = storeRef.get();
                    if (eventStore != null) {
                        eventStore.deletePackage(sentPackage);
                    }
                }
                sendNext();
            }
        });
        // Runs right away on the calling thread, not on the worker, so the event handler may see
        // the response before the queue task above has run.
        EventHandler eventHandler = handlerRef.get();
        if (eventHandler == null) {
            return;
        }
        eventHandler.reportResponse(responseData);
    }

    public final void sendNext() {
        if (queue.isEmpty()) {
            if (config.debug) {
                Log.e("GGEventLog", "queue is empty, stop send");
            }
            return;
        }
        if (sending.getAndSet(true)) {
            if (config.debug) {
                Log.e("GGEventLog", "package handler has sending, break");
            }
            return;
        }
        // Peeks instead of removing; onSendResult removes the package once its result arrives.
        LogPackage sendingPackage = queue.get(0);
        EventSender2 eventSender = senderRef.get();
        if (eventSender != null) {
            eventSender.sendPackage(sendingPackage);
        }
    }

}
