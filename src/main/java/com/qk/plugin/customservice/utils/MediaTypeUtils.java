package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.net.Uri;

public class MediaTypeUtils {
    public static boolean isVideo(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return type != null && type.startsWith("video/");
    }
}
