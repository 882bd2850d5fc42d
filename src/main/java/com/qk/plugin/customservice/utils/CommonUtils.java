package com.qk.plugin.customservice.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CommonUtils {
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The app's language and country, e.g. "en-US". */
    public static String getLocalLang(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }

    /** JPEG base64 of the bitmap; with withHead 1 as a data URI the page can show. */
    public static String bitmap2Base64(Bitmap bitmap, int withHead) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        String base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        return withHead == 1 ? "data:image/jpeg;base64," + base64 : base64;
    }

    /** Saves base64 image data as the named file in the folder on external storage. */
    public static void base64_Image(String base64, String dir, String name) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(Base64.decode(base64, Base64.DEFAULT));
        }
    }
}
