/*
 * Opens the Play Store listing for a package, optionally with a referrer, and reports whether it
 * launched. It first checks that the Play Store package is installed. If it is not, it shows a
 * short toast and returns false.
 */
package com.gg.appstore;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.safedk.android.utils.Logger;
import com.unity3d.player.UnityPlayer;

public class AppStore {
    public static boolean goToAppStore(String packageName, String referrer) {
        String url = "https://play.google.com/store/apps/details?id=" + packageName;

        // A null or empty referrer leaves the plain URL. For example, package "a.b" with referrer
        // "x" gives "...details?id=a.b&referer=x". The referrer is appended as given.
        if (referrer != null && !referrer.isEmpty()) {
            url += "&referer=" + referrer;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the view intent start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (isGooglePlayAvailable()) {
            AppStore.safedk_Activity_startActivity(UnityPlayer.currentActivity, intent);
            return true;
        } else {
            Toast.makeText(UnityPlayer.currentActivity, "Google Play Store is not available on this device", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    private static boolean isGooglePlayAvailable() {
        // Kiểm tra xem ứng dụng Google Play Store có được cài đặt trên thiết bị hay không
        PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
        try {
            // Only whether the package exists matters. The lookup throws NameNotFoundException
            // when it is absent, which maps to false.
            packageManager.getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Logs a fixed tag through the imported Logger and ignores a null intent before starting the
     * activity.
     */
    public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;

        activity.startActivity(intent);
    }
}
