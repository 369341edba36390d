/*
 * Base for options that send plain text straight to one app package, which subclasses pick through
 * the constructor. register() and onShare both ask AccessControlApplication whether that package
 * is installed. onShare then checks the text and then the recipient, so a missing app is reported
 * before an empty message. Success returns null, and every failure comes back as a Throwable
 * rather than being thrown.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvanix.accesscontrol.AccessControlApplication;
import com.galvanix.accesscontrol.lib.exceptions.InvalidApplicationException;
import com.galvanix.accesscontrol.lib.exceptions.NullMessageException;
import com.galvanix.accesscontrol.lib.exceptions.NullRecipientNumberException;
import com.garbezo.openitemcore.lib.utils.StringHelper;
import com.galvanix.openitemsdk.utils.Crashlytics;

/**
 * Sends the text as plain text to one installed app (Telegram, Signal). The recipient is required,
 * as for the other options, though these apps pick the chat themselves.
 */
abstract class ShareViaPackage implements IShareVia {
    private final String mPackage;
    private final String mName;

    ShareViaPackage(String packageName, String name) {
        mPackage = packageName;
        mName = name;
    }

    public boolean register() {
        return AccessControlApplication.isAppInstalled(mPackage);
    }

    public Throwable onShare(Context context, Bundle extras) {
        // Checked again at share time because register() is consulted separately, and the app can
        // be removed in between.
        if (!AccessControlApplication.isAppInstalled(mPackage)) {
            return new InvalidApplicationException(mName + " Not Installed");
        }
        String msg = extras.getString("EXTRA_RESULT");
        if (StringHelper.isNullOrEmpty(msg)) {
            return new NullMessageException();
        }
        if (StringHelper.isNullOrEmpty(extras.getString("EXTRA_RECIPIENT_NUMBER"))) {
            return new NullRecipientNumberException();
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Double quotes are stripped, e.g. Say "hi" is sent as Say hi.
            intent.putExtra(Intent.EXTRA_TEXT, msg.replace("\"", ""));
            // Pinning the package skips the chooser; if nothing in that package handles the send,
            // startActivity throws and the catch below returns the exception.
            intent.setPackage(mPackage);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception ex) {
            Crashlytics.getInstance().log(mName + " Sharing: " + ex);
            Crashlytics.getInstance().recordException(ex);
            return ex;
        }
        return null;
    }

    public String toString() {
        return mName;
    }
}
