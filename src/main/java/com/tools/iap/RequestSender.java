/*
 * Posts each package onto its own executor, turns its logs into a JSON body, sends it to baseUrl
 * through NetUtils and hands the response to the EventDispatcher it was last bound to. init can be
 * called again to bind it to another queue.
 */
package com.tools.iap;

import android.util.Log;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RequestSender {

    public WeakReference<EventDispatcher> listener;
    public TaskExecutor handler;
    public String baseUrl;
    public DebugConfig debug;

    public void send(final LogPackage pkg) {
        // A null, empty or literal "null" baseUrl makes this return without calling onSent.
        if (baseUrl == null || "".equals(baseUrl) || "null".equals(baseUrl)) {
            if (this.debug.debugEnabled) {
                Log.println(Log.ERROR, "GGEventLog", "baseUrl is empty");
            }
            // send fail
            return;
        }

        ((SerialExecutor)this.handler).execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String path = RequestSender.this.baseUrl;
                    JSONObject loadJSON = new JSONObject(pkg.logs);
                    HttpRequest req = new HttpRequest(path, loadJSON.toString());
                    // Built before the call so the listener still gets a response when sendRequest
                    // throws.
                    HttpResponse resp = new HttpResponse(req);
                    try {
                        resp = NetUtils.sendRequest(req);
                        // Maps HTTP 200 to 0 and every other status to -1, the codes
                        // EventQueue.onSent checks.
                        resp.statusCode = (resp.statusCode == 200 ? 0 : -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final EventDispatcher _l = RequestSender.this.listener.get();
                    if (_l != null) {
                        _l.onSent(resp);
                    }
                } catch (Exception ex) {
                    // A failure while building the JSON ends up here, and then onSent is not
                    // called.
                    ex.printStackTrace();
                }
            }
        });
    }

    public void init(LogConfig config, Reporter reporter, EventDispatcher listener) {
        if (config != null) {
            // baseUrl comes from config.appName; with a null config the previous baseUrl is kept.
            this.baseUrl = config.appName;
        }
        new WeakReference<>(reporter);
        this.listener = new WeakReference<>(listener);
    }

    public RequestSender(LogConfig config, Reporter reporter, EventDispatcher listener) {
        this.handler = new SerialExecutor("q");
        this.debug = NetUtils.getSettings();
        this.init(config, reporter, listener);
    }
}
