/*
 * Implementations report failure by returning the Throwable instead of throwing it, so the caller
 * receives either null or the error to show.
 */
package com.galvanix.accesscontrol.lib.sharing.sharevia;

import android.content.Context;
import android.os.Bundle;

/**
 * One way of sharing a text. The extras hold EXTRA_RESULT (the text), EXTRA_RECIPIENT_NUMBER (a
 * number or an e-mail address) and EXTRA_RECIPIENT_SUBJECT. toString() is the option's tag.
 */
public interface IShareVia {
    /**
     * @return null when the text was handed over, else the error
     */
    Throwable onShare(Context context, Bundle extras);

    /**
     * @return true when the option can be offered on this device
     */
    boolean register();

    int getLabel();

    int getIcon();
}
