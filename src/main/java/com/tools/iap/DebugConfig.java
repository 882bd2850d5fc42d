/*
 * Holds one switch that decides whether the library prints debug log lines.
 */
package com.tools.iap;

public class DebugConfig {
    public boolean debugEnabled = false;
}
