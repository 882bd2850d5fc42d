package com.qk.plugin.customservice.utils;

import android.content.Context;

/**
 * Looks the chat's resources up by name.
 */
public class QKResourceUtil {
    private static int get(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutId(Context context, String name) {
        return get(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return get(context, name, "drawable");
    }

    public static int getID(Context context, String name) {
        return get(context, name, "id");
    }

    public static int getRawId(Context context, String name) {
        return get(context, name, "raw");
    }
}
