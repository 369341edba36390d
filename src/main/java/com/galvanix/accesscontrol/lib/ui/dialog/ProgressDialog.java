/*
 * On the first show(), builds a horizontal layout of a ProgressBar and the message text inside a
 * non-cancelable AlertDialog, then reuses that dialog on later calls. Title and message must
 * therefore be set before the first show(); later setter calls do not change the built dialog.
 */
package com.galvanix.accesscontrol.lib.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * A spinner with a title and a message that the user cannot dismiss. dismiss() is safe when the
 * dialog is not showing.
 */
public class ProgressDialog {
    private final Context context;
    private String title;
    private String message;
    private AlertDialog dialog;

    public ProgressDialog(Context context) {
        this.context = context;
    }

    public ProgressDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public ProgressDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public void show() {
        // Only an Activity context can be checked; for one that is finishing, show() does nothing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) return;
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            // Converts 24dp to pixels, e.g. a density of 2.0 gives 48 px of padding on each side.
            int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(padding, padding, padding, padding);
            layout.addView(new ProgressBar(context));
            TextView messageView = new TextView(context);
            // Left padding only, to separate the text from the spinner.
            messageView.setPadding(padding, 0, 0, 0);
            messageView.setText(message);
            layout.addView(messageView);
            dialog = new AlertDialog.Builder(context).setTitle(title).setView(layout).setCancelable(false).create();
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }
}
