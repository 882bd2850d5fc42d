/*
 * Posts a log package as JSON to the base URL taken from the LogConfig and reports each result to
 * the attached PackageHandler. The work runs on its own worker. The handler is held weakly, so a
 * result is dropped if the handler has been collected.
 */
package com.tools.iap;

import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class EventSender implements EventSender2 {

    public String baseUrl;

    public WeakReference<PackageHandler> listenerRef;

    public TaskRunner worker;
    public DebugFlags config;

    public EventSender(LogConfig config, EventHandler handler, PackageHandler listener) {
        this.worker = new NamedWorker("q");
        this.config = NetworkHub.getConfig();
        this.attach(config, handler, listener);
    }

    @Override
    public void attach(LogConfig config, EventHandler handler, PackageHandler listener) {
        // A null config keeps the previous baseUrl, so a later attach without a config does not
        // clear it.
        if (config != null) {
            this.baseUrl = config.baseUrl;
        }
        WeakReference<EventHandler> handlerRef = new WeakReference<>(handler);
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public void sendPackage(final LogPackage ggLogEventPackage) {
        if (baseUrl == null || "".equals(baseUrl) || "null".equals(baseUrl)) {
            if (config.debug) {
                Log.e("GGEventLog", "baseUrl is empty");
            }
            return;
        }
        ((NamedWorker) this.worker).post(new Runnable() {
            @Override
            public void run() {
                String url = baseUrl;
                LogPackage logPackage = ggLogEventPackage;

                try {
                    JSONObject jsonObject = new JSONObject(logPackage.logs);
                    HttpRequest requestData = new HttpRequest(url, jsonObject.toString());
                    HttpResponse responseData = new HttpResponse(requestData);
                    try {
                        responseData = NetworkHub.postJson(requestData);
                        // Maps the HTTP status to the queue's success flag: 200 becomes 0 and
                        // anything else -1. PackageQueue deletes the cached copy only on 0.
                        responseData.code = (responseData.code == 200) ? 0 : -1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // If postJson threw, the response built from the request is still reported
                    // with its code unmapped, so the queue still moves on to the next package.
                    PackageHandler packageHandler = listenerRef.get();
                    if (packageHandler != null) {
                        packageHandler.onSendResult(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
