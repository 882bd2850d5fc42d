package com.qk.plugin.customservice.utils;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;

public class GBUtils {
    /** Runs the page's callJsFunc with the JSON, on the UI thread. */
    public static void callJsFunc(JSONObject o, WebView webView, Activity activity) {
        activity.runOnUiThread(() -> {
            if (webView != null) {
                webView.evaluateJavascript("callJsFunc(" + o + ")", null);
            }
        });
    }
}
