/*
 * Opens an SMS compose screen through an ACTION_SENDTO smsto: uri, with the result text as the
 * body. onShare checks the text and then the recipient number, returning NullMessageException or
 * NullRecipientNumberException before any intent is built. A failure to start the activity is
 * logged to Crashlytics and returned, and null means the app was launched.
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
 * Opens the messaging app with the text addressed to the recipient's number.
 */
public class ShareViaSMS implements IShareVia {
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
            // The number goes through StringHelper.prefixPhoneNumberWithPlusIfNeeded before it
            // forms the uri; ACTION_SENDTO with smsto: matches only apps that handle SMS.
            Intent intent = new Intent(Intent.ACTION_SENDTO,
                    Uri.parse("smsto:" + StringHelper.prefixPhoneNumberWithPlusIfNeeded(recipient)));
            // sms_body is the extra that messaging apps read as the draft text; quotes are
            // removed, as in the other options.
            intent.putExtra("sms_body", msg.replace("\"", ""));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Crashlytics.getInstance().log("SMS Sharing: " + ex);
            Crashlytics.getInstance().recordException(ex);
            return ex;
        }
        return null;
    }

    public boolean register() {
        return true;
    }

    public int getIcon() {
        return R.drawable.ic_share_sms;
    }

    public int getLabel() {
        return R.string.btnMessageTypeActionSheetSMS;
    }

    public String toString() {
        return "SMS";
    }
}
