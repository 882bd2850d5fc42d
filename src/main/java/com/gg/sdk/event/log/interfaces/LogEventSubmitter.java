/*
 * Sends one event per call, and implementations report the outcome to the queue given in init.
 */
package com.gg.sdk.event.log.interfaces;

import com.gg.sdk.event.log.GGLogEventConfig;
import com.gg.sdk.event.log.LogEvent;

public interface LogEventSubmitter {
    void init(GGLogEventConfig config, LogEventListener listener, LogEventQueueManager queue);

    /**
     * 发送数据包
     * @param event
     */
    void submit(LogEvent event);
}
