/*
 * Persistent copy of events: save on add, delete once the server accepts, start after creation.
 */
package com.gg.sdk.event.log.interfaces;

import android.content.Context;

import com.gg.sdk.event.log.LogEvent;

public interface LogEventStore {

    void start();

    void open(Context context, LogEventQueueManager queue);

    void save(LogEvent event);

    void delete(LogEvent event);
}
