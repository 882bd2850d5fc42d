/*
 * Contract for the event queue: enqueue and addEvent take events, flush starts sending, and the
 * submitter reports each send's outcome through onResponse.
 */
package com.gg.sdk.event.log.interfaces;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.event.log.GGLogEventConfig;
import com.gg.sdk.event.log.LogEvent;

public interface LogEventQueueManager {
    void enqueue(LogEvent event);
    void init(GGLogEventConfig config, LogEventListener listener);

    void addEvent(LogEvent event);

    void flush();

    void onResponse(ResponseData response);
}
