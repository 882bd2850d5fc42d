/*
 * Receives event parameters with an expiry, send results, and configuration updates.
 */
package com.tools.iap;

import java.util.HashMap;

public interface Reporter {
    void report(HashMap<String, String> params, long expiry);
    void onResult(HttpResponse resp);
    void setConfig(LogConfig userCfg);
}
