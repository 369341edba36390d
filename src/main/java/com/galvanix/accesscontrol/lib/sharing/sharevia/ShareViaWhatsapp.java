/*
 * Opens WhatsApp with the text for a given phone number, first through the send deep link and, if
 * that fails, through a plain text share aimed at the WhatsApp package. onShare checks
 * installation, then text, then recipient, and returns an exception for the first check that
 * fails. A successful deep link, or a fallback that succeeds after the deep link fails, returns
 * null.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.exceptions.InvalidApplicationException;
import com.galvanix.accesscontrol.lib.exceptions.NullMessageException;
import com.galvanix.accesscontrol.lib.exceptions.NullRecipientNumberException;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

public class ShareViaWhatsapp implements IShareVia {
        public static final String cWHATSSAP_APP_ID = "com.whatsapp";
        /**
         * Checked when the option is added to the share registry, so the option appears only if
         * WhatsApp was installed at that moment.
         */
        public boolean register() {
            return AccessControlApplication.isAppInstalled(cWHATSSAP_APP_ID);
        }
    public Throwable onShare(Context context, Bundle extras) {
        try {
            // Installation is rechecked when sharing, not only at registration.
            if (AccessControlApplication.isAppInstalled(cWHATSSAP_APP_ID)) {
                if (!StringHelper.isNullOrEmpty(extras.getString("EXTRA_RESULT"))) {
                    String msg = extras.getString("EXTRA_RESULT");
                    if (!StringHelper.isNullOrEmpty(msg)) {
                        // Double quotes are removed, so Code "12" becomes Code 12.
                        msg = msg.replace("\"", "");
                    } else {
                        msg = "";
                    }
                    if (!StringHelper.isNullOrEmpty(extras.getString("EXTRA_RECIPIENT_NUMBER"))) {
                        String recipient = extras.getString("EXTRA_RECIPIENT_NUMBER");
                        // The number is normalised before it goes into the link. If normalising
                        // yields an empty value, the phone parameter is left out.
                        recipient = StringHelper.fixMobileNumberCountryCode(recipient);
                        try {
                            String url = "https://api.whatsapp.com/send";
                            // Uri.Builder encodes the text when it adds it as the "text" query
                            // parameter.
                            Uri.Builder builder = Uri.parse(url).buildUpon()
                                    .appendQueryParameter("text", msg); 
                            if (!StringHelper.isNullOrEmpty(recipient)) {
                                builder.appendQueryParameter("phone", recipient);
                            }
                            Uri deepLink = builder.build();

                            // Throws if the target application isn't installed, which falls
                            // back to the plain send intent below
                            context.getPackageManager().getPackageInfo(
                                    cWHATSSAP_APP_ID, PackageManager.GET_ACTIVITIES);
                            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                            // The new task flag lets the activity start from a context that is not
                            // an activity.
                            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendIntent.setData(deepLink);
                            sendIntent.setPackage(cWHATSSAP_APP_ID);
                            context.startActivity(sendIntent);
                        } catch (Exception ex) {
                            // Fall back to a plain text send intent
                            Crashlytics.getInstance().log("Whatsapp Sharing: " + ex);
                            Crashlytics.getInstance().recordException(ex);
                            try {
                                // The fallback carries only the text, not the recipient number.
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                                intent.setType("text/plain");
                                intent.setPackage(cWHATSSAP_APP_ID);
                                // Started from the application context, which relies on the new
                                // task flag set just above.
                                AccessControlApplication.getAppContext().startActivity(intent);
                            } catch (Exception exx) {
                                Crashlytics.getInstance().log("Whatsapp Sharing: " + exx);
                                Crashlytics.getInstance().recordException(exx);
                                // Only a fallback failure is returned. The deep-link failure is
                                // logged and recorded but not returned.
                                return exx;
                            }
                        }
                    } else {
                        return new NullRecipientNumberException();
                    }
                } else {
                    return new NullMessageException();
                }
            } else {
                // Returned, not thrown, like the other failures.
                return new InvalidApplicationException("Whatsapp Not Installed");
            }
        } catch (Exception ex) {
            // Any other exception is recorded, and the method still returns null, which the caller
            // reads as success.
            Crashlytics.getInstance().recordException(ex);
        }
        return null;
    }
    public int getIcon() {
        return R.drawable.whatsapp_brands;
    }
    public int getLabel() {
        return R.string.btnMessageTypeActionSheetWhatsAppText;
    }
    public String toString() {
        return "Whatsapp";
    }
}
