/*
 * Signal option: the shared package-based send, aimed at Signal's package id with Signal's icon
 * and label, where register() reports whether that package is installed.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import com.galvanix.accesscontrol.R;

public class ShareViaSignal extends ShareViaPackage {
    public static final String cSIGNAL_APP_ID = "org.thoughtcrime.securesms";

    public ShareViaSignal() {
        super(cSIGNAL_APP_ID, "Signal");
    }

    public int getIcon() {
        return R.drawable.ic_share_signal;
    }

    public int getLabel() {
        return R.string.btnMessageTypeActionSheetSignal;
    }
}
