// Stand-in for the Facebook app's share dialog (not rebuilt here): it logs what it would show,
// tag "ShareDialog", and keeps the content as lastShown.
package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {
    public static SharePhotoContent lastShown;

    public static void show(Activity activity, SharePhotoContent content) {
        lastShown = content;
        Log.i("ShareDialog", "share " + content.photos.size() + " photo(s)");
    }
}
