/*
 * Static entry point for the Unity bridge that holds shared Handlers and passes initialization on
 * to XUnityBilling.
 */
package com.gg.nova.iap.unity;

import android.os.Handler;
import android.os.Looper;

import com.gg.nova.iap.unity.billing.XUnityBilling;
import com.gg.nova.iap.unity.billing.XUnityInitListener;

public final class XUnity {

    public static Handler mainHandler = null;
    public static Handler unityHandler = null;

    static {
        // Runs once when the class loads and binds to the main looper, so posted work runs on the
        // Android UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void init(XUnityInitListener initListener) {
        XUnityBilling.init(initListener);
    }

    public static String getSDKVersion() {
        return "1.2.0";
    }

}
