/*
 * Value holder for the application, app name and game id; LogEventHandler checks the game id
 * before reporting and passes the config to the event queue.
 */
package com.tools.iap;

import android.app.Application;

public class LogConfig {
    public Application application;
    public String appName;
    public String gameId;

    public LogConfig(Application application, String appName, String gameId, boolean debugModel, LogConfigListener mLogConfigListener) {
        this.application = application;
        this.appName = appName;
        this.gameId = gameId;
    }
}
