/*
 * Builds the app's own alert dialogs. The account-expired dialog offers to open an e-mail app that
 * is already filled in for support.
 */
package com.galvanix.accesscontrol.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.galvanix.accesscontrol.config.AppData;
import com.galvanix.openitemsdk.utils.Crashlytics;
import com.garbezo.openitemcore.lib.utils.UIHelper;

/**
 * The app's own dialogs.
 */
public class DialogHelper {
    /**
     * Tells the member that the account has expired, with the server's message, and offers an
     * e-mail to support (subject: the app name, the member number and "Expired User").
     */
    public static void showExpiredUserSupportDialog(Activity activity, String message, String appName) {
        // The dialog is skipped when the activity is missing or closing, because building it on a
        // finishing activity would fail.
        if (UIHelper.isFinishingOrNull(activity)) return;
        // Posted to the UI thread so that callers can use it from network callbacks.
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle("Account Expired")
                .setMessage(message)
                .setPositiveButton("Contact Support", (dialog, which) -> {
                    // ACTION_SENDTO with a bare mailto: only offers e-mail apps and leaves the
                    // recipient empty for the member to fill in.
                    Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
                    // With the app name "App" and the member number "1234", the subject reads "App
                    // - 1234 - Expired User".
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName + " - " + AppData.getInstance().getMemberNumber() + " - Expired User");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    try {
                        // Without an e-mail app this throws ActivityNotFoundException. The
                        // exception is recorded instead of crashing the app.
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        Crashlytics.getInstance().recordException(e);
                    }
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show());
    }
}
