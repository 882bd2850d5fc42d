package com.qk.plugin.customservice.utils;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public class PermissionUtils {
    public static Boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
