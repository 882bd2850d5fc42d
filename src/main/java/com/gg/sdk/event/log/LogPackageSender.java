/*
 * Posts one package's logs as JSON to the configured base URL and passes the outcome back to the
 * package handler. The work runs on this class's own scheduler. The HTTP status is mapped so that
 * 200 becomes code 0 and any other status becomes -1, which is the convention the queue and the
 * event handler test.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.core.network.NetworkUtil;
import com.gg.sdk.core.network.RequestData;
import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.core.scheduler.IThreadScheduler;
import com.gg.sdk.core.scheduler.ThreadSchedulerImp;
import com.gg.sdk.event.log.contract.ILogEventHandler;
import com.gg.sdk.event.log.contract.ILogPackageHandler;
import com.gg.sdk.event.log.contract.ILogPackageSender;
import com.gg.sdk.event.log.util.LogEventLogger;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LogPackageSender implements ILogPackageSender {

    private IThreadScheduler scheduler;
    /**
     * Taken from the config in init; a null config leaves the previous value in place.
     */
    private String baseUrl;
    private WeakReference<ILogPackageHandler> handler;
    private LogEventLogger logger;

    public LogPackageSender(GGLogEventConfig config, ILogEventHandler configHandler, ILogPackageHandler handler) {
        scheduler = new ThreadSchedulerImp("i");
        logger = LogEventComponents.getLogger();
        init(config, configHandler, handler);
    }

    @Override
    public void init(GGLogEventConfig config, ILogEventHandler configHandler, ILogPackageHandler handler) {
        if (config != null) {
            this.baseUrl = config.baseUrl;
        }
        WeakReference<ILogEventHandler> configHandler1 = new WeakReference<>(configHandler);
        this.handler = new WeakReference<>(handler);
    }

    @Override
    public void send(final GGLogEventPackage pkg) {
        // With no usable URL the method returns without producing a response, so the package
        // handler is not called for this package.
        if (baseUrl == null || "".equals(baseUrl) || "null".equals(baseUrl)) {
            logger.log("baseUrl is empty");
            return;
        }
        scheduler.add(new Runnable() {
            @Override
            public void run() {
                final String url = baseUrl;
                try {
                    // The request body is only the logs map; the game id stored with the package
                    // is not included.
                    final RequestData requestData = new RequestData(url, new JSONObject(pkg.getLogs()).toString());
                    ResponseData responseData = new ResponseData(requestData);
                    // A network exception is caught here, so the handler still receives the
                    // response built from the request, without the status mapping below.
                    try {
                        responseData = NetworkUtil.openPostJsonHttpUrlConnection(requestData);
                        if (responseData.getCode() == 200) { //success
                            responseData.setCode(0);
                        } else {
                            responseData.setCode(-1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ILogPackageHandler h = handler.get();
                    if (h != null) {
                        h.handleResponse(responseData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
