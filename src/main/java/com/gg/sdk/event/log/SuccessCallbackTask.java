/*
 * Main-thread task that reports a successful send, passing the game id and the posted request
 * body. The game id is read from the owner's config when the task runs.
 */
package com.gg.sdk.event.log;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.event.log.callback.IGGEventLogCallback;

class SuccessCallbackTask implements Runnable {
    final LogEventHandler owner;
    final IGGEventLogCallback callback;
    final ResponseData data;

    SuccessCallbackTask(LogEventHandler owner, IGGEventLogCallback callback, ResponseData data) {
        this.owner = owner;
        this.callback = callback;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // Exceptions from the callback are caught so they do not escape the posted runnable.
            callback.onEventLogSuccess(owner.config.getGameId(), data.getRequestData().getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
