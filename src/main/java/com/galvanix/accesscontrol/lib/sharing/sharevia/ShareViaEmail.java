/*
 * Checks the text and the recipient in the extras, then launches a mailto intent, returning each
 * failure instead of throwing it. The text is checked first, so when both are missing the caller
 * gets NullMessageException. An error while starting the mail app is logged to Crashlytics and
 * returned as is.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.exceptions.NullMessageException;
import com.galvanix.accesscontrol.lib.exceptions.NullRecipientNumberException;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Opens a mail app addressed to the recipient (an e-mail address in EXTRA_RECIPIENT_NUMBER), with
 * EXTRA_RECIPIENT_SUBJECT as subject and the text as body.
 */
public class ShareViaEmail implements IShareVia {
    public Throwable onShare(Context context, Bundle extras) {
        String msg = extras.getString("EXTRA_RESULT");
        if (StringHelper.isNullOrEmpty(msg)) {
            return new NullMessageException();
        }
        String recipient = extras.getString("EXTRA_RECIPIENT_NUMBER");
        if (StringHelper.isNullOrEmpty(recipient)) {
            return new NullRecipientNumberException();
        }
        try {
            // ACTION_SENDTO with a mailto: URI limits the choice to mail apps; the address also
            // goes into EXTRA_EMAIL for apps that read it from there.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + recipient));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            intent.putExtra(Intent.EXTRA_SUBJECT, extras.getString("EXTRA_RECIPIENT_SUBJECT", ""));
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            // NEW_TASK lets the intent start even when the context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            // The exception is both recorded and returned, so the caller can also show it to the
            // user.
            Crashlytics.getInstance().log("Email Sharing: " + ex);
            Crashlytics.getInstance().recordException(ex);
            return ex;
        }
        return null;
    }

    public boolean register() {
        // Always true: email sharing is offered on every device.
        return true;
    }

    public int getIcon() {
        return R.drawable.ic_share_email;
    }

    public int getLabel() {
        return R.string.btnMessageTypeActionSheetEmail;
    }

    public String toString() {
        return "Email";
    }
}
