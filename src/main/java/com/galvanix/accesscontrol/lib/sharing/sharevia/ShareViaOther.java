/*
 * Hands the result text to the system share chooser, so the user picks any app that accepts plain
 * text. onShare reads EXTRA_RESULT from the extras and refuses a missing or empty text with
 * NullMessageException. Otherwise it returns null once the chooser starts, or the exception that
 * starting it raised. register() is unconditionally true, so this option depends on no installed
 * package.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.exceptions.NullMessageException;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * The system share chooser with the text; the user picks the app. No recipient is needed.
 */
public class ShareViaOther implements IShareVia {
    public Throwable onShare(Context context, Bundle extras) {
        String msg = extras.getString("EXTRA_RESULT");
        if (StringHelper.isNullOrEmpty(msg)) {
            return new NullMessageException();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
            // Android requires NEW_TASK when the context passed in is not an Activity, and the
            // caller may pass any context.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        } catch (Exception ex) {
            Crashlytics.getInstance().log("Other Sharing: " + ex);
            Crashlytics.getInstance().recordException(ex);
            return ex;
        }
        return null;
    }

    public boolean register() {
        return true;
    }

    public int getIcon() {
        return R.drawable.ic_share_other;
    }

    public int getLabel() {
        return R.string.btnMessageTypeActionSheetOther;
    }

    public String toString() {
        return "Other";
    }
}
