// Replacement for Glide (an image-loading library not served here): a drawable resource id goes
// into an ImageView; asBitmap().load(path).submit() decodes the file on a background thread.
package com.bumptech.glide;

import android.content.Context;

public class Glide {
    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
