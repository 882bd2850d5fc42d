package com.tool.plugin;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

public final /* synthetic */ class MainActivity$$ExternalSyntheticApiModelOutline0 {
    /**
     * Both constructors exist only from API 26. Callers must reach these only on API 26 or higher.
     */
    public static /* synthetic */ Notification.Builder m(Context context, String str) {
        return new Notification.Builder(context, str);
    }

    public static /* synthetic */ NotificationChannel m(String str, CharSequence charSequence, int i) {
        return new NotificationChannel(str, charSequence, i);
    }
}
