package com.tool.plugin;

/**
 * Handed to MainActivity.shareMessenger by Unity; the share reports nothing through it.
 */
public interface ActivityCallback {
}
