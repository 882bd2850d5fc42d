package com.tools.iap;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The preferences key under which a purchase's server order id is kept: product id + uid, in
 * URL-safe base64.
 */
public class KeyUtils {
    public static String toKey(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP | Base64.URL_SAFE);
    }
}
