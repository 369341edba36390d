/*
 * Sends the result text to a number through the WhatsApp Business app by opening a send link as an
 * ACTION_VIEW intent restricted to that app's package. onShare checks, in order, that the package
 * is installed, that the text is present and that a recipient number is present, and each failure
 * returns its own exception. A failure to start the activity is logged to Crashlytics and
 * returned, and null means the app was launched.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.exceptions.InvalidApplicationException;
import com.galvanix.accesscontrol.lib.exceptions.NullMessageException;
import com.galvanix.accesscontrol.lib.exceptions.NullRecipientNumberException;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Like ShareViaWhatsapp, for the business app: the send deep link with text and phone, pinned to
 * the business app's package.
 */
public class ShareViaWhatsappBusiness implements IShareVia {
    public static final String cWHATSAPP_BUSINESS_APP_ID = "com.whatsapp.w4b";

    public boolean register() {
        return AccessControlApplication.isAppInstalled(cWHATSAPP_BUSINESS_APP_ID);
    }

    public Throwable onShare(Context context, Bundle extras) {
        if (!AccessControlApplication.isAppInstalled(cWHATSAPP_BUSINESS_APP_ID)) {
            return new InvalidApplicationException("Whatsapp Business Not Installed");
        }
        String msg = extras.getString("EXTRA_RESULT");
        if (StringHelper.isNullOrEmpty(msg)) {
            return new NullMessageException();
        }
        String recipient = extras.getString("EXTRA_RECIPIENT_NUMBER");
        if (StringHelper.isNullOrEmpty(recipient)) {
            return new NullRecipientNumberException();
        }
        try {
            // appendQueryParameter percent-encodes the text, so spaces, ampersands or line breaks
            // in the message cannot break the query string.
            Uri.Builder builder = Uri.parse("https://api.whatsapp.com/send").buildUpon()
                    .appendQueryParameter("text", msg.replace("\"", ""));
            // The number is reformatted by StringHelper.fixMobileNumberCountryCode; if that yields
            // an empty string, the phone parameter is left off and the link carries only the text.
            recipient = StringHelper.fixMobileNumberCountryCode(recipient);
            if (!StringHelper.isNullOrEmpty(recipient)) {
                builder.appendQueryParameter("phone", recipient);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Pinning the package makes the link open in the business app rather than in any other
            // handler of that link.
            intent.setPackage(cWHATSAPP_BUSINESS_APP_ID);
            context.startActivity(intent);
        } catch (Exception ex) {
            Crashlytics.getInstance().log("Whatsapp Business Sharing: " + ex);
            Crashlytics.getInstance().recordException(ex);
            return ex;
        }
        return null;
    }

    public int getIcon() {
        return R.drawable.ic_share_whatsapp_business;
    }

    public int getLabel() {
        return R.string.btnMessageTypeActionSheetWhatsAppBusiness;
    }

    public String toString() {
        return "Whatsapp Business";
    }
}
