/*
 * Shares by placing the text on the system clipboard, with the recipient number as the clip's
 * label. Returns null on success, or an exception explaining why nothing was copied.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import com.galvanix.accesscontrol.R;
import com.galvanix.accesscontrol.lib.exceptions.NullMessageException;
import com.galvanix.accesscontrol.lib.exceptions.NullRecipientNumberException;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Copies the share text to the clipboard. Its tag is "Copy", apart from the SMS option's "SMS".
 */
public class ShareViaCopyToClipboard implements IShareVia {
    /**
     * The message is checked before the recipient, so when both are missing the result is
     * NullMessageException. A null application context or a missing clipboard service leaves the
     * clipboard untouched and still returns null.
     */
    public Throwable onShare(Context context, Bundle extras) {
        String msg = extras.getString("EXTRA_RESULT");
        if (!StringHelper.isNullOrEmpty(msg)) {
            // Double quotes are stripped, so say "hi" becomes say hi.
            msg = msg.replace("\"", "");
            String recipient = extras.getString("EXTRA_RECIPIENT_NUMBER");
            if (!StringHelper.isNullOrEmpty(recipient)) {
                // The normalised number only labels the clip and is not part of the copied text.
                recipient = StringHelper.prefixPhoneNumberWithPlusIfNeeded(recipient);
                try {
                    ClipboardManager clipboardManager;
                    context = context.getApplicationContext();
                    if (context != null) {
                        clipboardManager = ContextCompat.getSystemService(context,
                                ClipboardManager.class);
                        ClipData clipData = ClipData.newPlainText(recipient, msg);
                        if (clipboardManager != null) {
                            clipboardManager.setPrimaryClip(clipData);

                        }
                    }
                } catch (Exception ex) {
                    Crashlytics.getInstance().log("Clipboard Sharing: " +
                            ex.toString());
                    Crashlytics.getInstance().recordException(ex);
                    // The exception is logged, recorded and returned to the caller instead of
                    // being thrown.
                    return ex;
                }
            } else {
                return new NullRecipientNumberException();
            }
        } else {
            return new NullMessageException();
        }
        return null;
    }
    /**
     * Always offered, since its register check does not depend on an installed app.
     */
    public boolean register() {
        return true;
    }
    public String toString() {
        return "Copy";
    }

    public int getIcon() {
        return R.drawable.ic_copy;
    }

    public int getLabel() {
        return R.string.btnMessageTypeActionSheetCopyClipboard;
    }
}
