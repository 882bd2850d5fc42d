package com.gg.nova.iap.utils;

import android.os.Handler;
import android.os.Looper;

public class XThreadUtil {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
