/*
 * Reports the result of logging one event by its type, with an error code on failure.
 */
package com.gg.sdk.event.log.callback;

public interface IGGEventLogCallback {
    void onEventLogSuccess(String msg, String eventType);

    void onEventLogFailed(String msg, String eventType, String errorCode);
}
