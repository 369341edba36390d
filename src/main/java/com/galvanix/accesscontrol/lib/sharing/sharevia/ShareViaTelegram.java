/*
 * Telegram option: the shared package-based send, aimed at Telegram's package id with Telegram's
 * icon and label, where register() reports whether that package is installed.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import com.galvanix.accesscontrol.R;

public class ShareViaTelegram extends ShareViaPackage {
    public static final String cTELEGRAM_APP_ID = "org.telegram.messenger";

    public ShareViaTelegram() {
        super(cTELEGRAM_APP_ID, "Telegram");
    }

    public int getIcon() {
        return R.drawable.ic_share_telegram;
    }

    public int getLabel() {
        return R.string.btnMessageTypeActionSheetTelegram;
    }
}
