/*
 * Wraps one SharedPreferences file opened by key and mode, and removes entries with apply, which
 * writes to disk asynchronously.
 */
package com.tools.iap.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {
    public static PreferencesHelper instance;
    public SharedPreferences preferences;

    public PreferencesHelper(Context context, String preferenceKey, int modeTag) {
        // With a null context, preferences stays null and remove then throws NullPointerException.
        if (null != context) {
            preferences = context.getSharedPreferences(preferenceKey, modeTag);
        }
    }
    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
