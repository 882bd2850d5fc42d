/*
 * Bridges Unity-side calls into XSocial authorization through two shared static handlers in
 * XUnity. A call first makes the calling thread's looper into XUnity.unityHandler if none is set
 * yet, then runs the XSocial call on XUnity.mainHandler. For authorize, the result is posted back
 * through unityHandler, so the listener runs on the thread of whoever first set that handler. If
 * mainHandler is null, nothing happens.
 */
package com.gg.nova.iap.unity.social;

import android.os.Handler;
import android.os.Looper;

import com.gg.nova.iap.XSocial;
import com.gg.nova.iap.bean.XAccountResult;
import com.gg.nova.iap.listener.XCompleteListener;
import com.gg.nova.iap.unity.XUnity;
import com.unity3d.player.UnityPlayer;

public class XUnitySocial {
    public static void authorize(int type, XUnityLoginListener handler) {
        if (XUnity.unityHandler == null) {
            Looper looper = Looper.myLooper();
            // A calling thread without a looper gets nothing done, and the listener is never
            // called.
            if (looper == null) {
                return;
            }
            XUnity.unityHandler = new Handler(looper);
        }
        if (XUnity.mainHandler == null) {
            return;
        }
        XUnity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XSocial.getInstance().authorize(UnityPlayer.currentActivity, type, new XCompleteListener<XAccountResult>() {
                    @Override
                    public void onComplete(final XAccountResult result) {
                        // Hops back to the thread behind unityHandler; result.toString() is the
                        // string the listener receives.
                        XUnity.unityHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (handler != null) {
                                    handler.onComplete(result.toString());
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public static void cancelAuthorization(int type) {
        if (XUnity.unityHandler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                return;
            }
            XUnity.unityHandler = new Handler(looper);
        }
        if (XUnity.mainHandler == null) {
            return;
        }
        XUnity.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                XSocial.getInstance().cancelAuthorization(UnityPlayer.currentActivity, type);
            }
        });
    }

    public static boolean isAuthorized(int type) {
        // Unlike the other two methods, this is not posted to mainHandler and runs on the caller's
        // thread.
        return XSocial.getInstance().isAuthorized(UnityPlayer.currentActivity, type);
    }
}
