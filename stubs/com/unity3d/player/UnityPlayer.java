// Stand-in for Unity's player (the host engine, not rebuilt here): it keeps the current activity and
// writes each UnitySendMessage call to the log, tag "Unity", as "object.method(message)".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
