package com.qk.plugin.customservice.view;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The one busy dialog shown while picked media are handled.
 */
public class LoadDialog {
    private static Dialog dialog;

    public static void showDialog(Activity activity) {
        cancelDialog();
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void cancelDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
