/*
 * Turns a log event into a JSON POST to the configured base URL and reports the result to the
 * queue that asked for it. submit checks the URL on the caller's thread and then runs the network
 * call on its own scheduler. The queue gets a ResponseData through onResponse, with HTTP 200
 * mapped to code 0 and any other status to -1.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.core.network.NetworkUtil;
import com.gg.sdk.core.network.RequestData;
import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.interfaces.LogEventListener;
import com.gg.sdk.event.log.interfaces.LogEventQueueManager;
import com.gg.sdk.event.log.interfaces.LogEventSubmitter;
import com.gg.sdk.event.log.util.DebugLogger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LogEventSender implements LogEventSubmitter {
    private String baseUrl;
    private WeakReference<LogEventQueueManager> queue;
    private IThreadScheduler scheduler;
    private DebugLogger logger;
    public LogEventSender(GGLogEventConfig config, LogEventListener listener, LogEventQueueManager queue){
        this.scheduler = new ThreadSchedulerImp("i");
        this.logger = GGLogEventFactory.getLogger();
        this.init(config,listener,queue);
    }
    @Override
    public void init(GGLogEventConfig config, LogEventListener listener, LogEventQueueManager queue) {
        if(config != null){
            // With a null config, baseUrl stays null, so every submit fails at once.
            this.baseUrl = config.baseUrl;
        }
        new WeakReference<>(listener);
        this.queue = new WeakReference<LogEventQueueManager>(queue);
    }

    @Override
    public void submit(final LogEvent event) {
        String baseUrl = this.baseUrl;
        // Checked before any work is queued. With no usable URL, the queue gets a failed response
        // at once, so it can move on; the event stays in the store.
        if (baseUrl == null || "".equals(baseUrl) || "null".equals(baseUrl)) {
            logger.logMessage("baseUrl is empty");
            // The failed response still carries a request built from the event's params, so
            // whoever reads it can see what was not sent.
            ResponseData failed = new ResponseData(new RequestData(baseUrl, new JSONObject(event.getParams()).toString()));
            failed.setErrorMsg("baseUrl is empty");
            LogEventQueueManager reference = queue.get();
            if (reference != null) {
                reference.onResponse(failed);
            }
            return;
        }
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                // Reads the field again at run time instead of using the copy checked in submit.
                String url = LogEventSender.this.baseUrl;
                try {
                    RequestData request = new RequestData(url, new JSONObject(event.getParams()).toString());
                    ResponseData data = new ResponseData(request);
                    try {
                        // If the call throws, data keeps the unsent response built from request
                        // and is still passed on, so a network exception does not keep the queue
                        // from hearing back.
                        data = NetworkUtil.openPostJsonHttpUrlConnection(request);
                        // Only 200 counts as success. A 204, for example, becomes -1, and the
                        // event stays in the store.
                        if (data.getCode() == 200) {
                            data.setCode(0);
                        }else {
                            data.setCode(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    LogEventQueueManager reference = queue.get();
                    if (reference != null) {
                        reference.onResponse(data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
