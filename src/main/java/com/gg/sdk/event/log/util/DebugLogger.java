/*
 * Gates debug output: messages print only after setDebugMode(true), at error priority under the
 * GGEventLog tag. Turning it on prints a one-line reminder at debug priority.
 */
package com.gg.sdk.event.log.util;

import android.util.Log;

public class DebugLogger {
    private boolean debugEnabled;

    public DebugLogger() {
        this.debugEnabled = false;
    }

    public void setDebugMode(boolean enable) {
        this.debugEnabled = enable;
        if(enable) {
            Log.println(Log.DEBUG,"GGEventLog","调试模式已开启，请在发布是关闭！！！");
        }
    }

    public void logMessage(String message){
        if (debugEnabled) {
            Log.println(Log.ERROR,"GGEventLog",message);
        }
    }
}
