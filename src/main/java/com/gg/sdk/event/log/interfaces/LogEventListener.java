/*
 * Receives configuration, stats with an id, and send responses. The queue passes on the responses
 * it gets.
 */
package com.gg.sdk.event.log.interfaces;

import com.gg.sdk.core.network.ResponseData;
import com.gg.sdk.event.log.GGLogEventConfig;

import java.util.HashMap;

public interface LogEventListener {

    void onConfig(GGLogEventConfig config);

    void onStats(HashMap<String, String> stats, long daemonId);

    void onResponse(ResponseData response);
}
