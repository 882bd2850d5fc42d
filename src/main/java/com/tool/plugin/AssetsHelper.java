package com.tool.plugin;

import android.app.Activity;
import android.content.res.AssetManager;

/**
 * Keeps the activity's AssetManager for later asset reads.
 */
public class AssetsHelper {
    public static AssetManager assetManager;

    public static void Init(Activity activity) {
        assetManager = activity.getAssets();
    }
}
