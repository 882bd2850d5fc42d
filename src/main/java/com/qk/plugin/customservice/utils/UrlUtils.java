package com.qk.plugin.customservice.utils;

import android.net.Uri;

public class UrlUtils {
    public static String getParam(String url, String key) {
        return Uri.parse(url).getQueryParameter(key);
    }

    /** The last path segment, e.g. "a.jpg" for "https://host/files/a.jpg?x=1". */
    public static String getLastName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
