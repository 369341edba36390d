/*
 * Shows a one-button alert, returning at once when UIHelper.isFinishingOrNull reports true for the
 * context; for an activity the dialog is built and shown on its UI thread.
 */
package com.galvanix.openitemsdk.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.garbezo.openitemcore.lib.utils.UIHelper;

/**
 * Plain alerts with one OK button, shown on the UI thread.
 */
public class DialogHelper {
    private static final String TAG = "DialogHelper";

    public static void showAlertDialog(Context context, String title, String message) {
        if (UIHelper.isFinishingOrNull(context)) return;
        // Wrapped in a Runnable so it can be posted to the UI thread, where an AlertDialog must be
        // created and shown.
        Runnable show = () -> {
            try {
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss())
                        .show();
            } catch (Exception e) {
                // Failures to show, such as a window that is already gone, are only logged and
                // never reach the caller.
                Log.e(TAG, "showAlertDialog: " + e.getMessage());
            }
        };
        // Any other context runs the dialog on the calling thread, which must then be the UI
        // thread.
        if (context instanceof Activity)
            ((Activity) context).runOnUiThread(show);
        else
            show.run();
    }

    public static void showInternetDisconnected(Activity activity) {
        showAlertDialog(activity, "No Internet Connection",
                "Please check your internet connection and try again.");
    }
}
