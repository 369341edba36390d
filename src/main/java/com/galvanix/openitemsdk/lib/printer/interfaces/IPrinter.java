/*
 * Declares a printer by a display name and a print call, which receives the job so it can post its
 * progress.
 */
package com.galvanix.openitemsdk.lib.printer.interfaces;

import android.app.Activity;

import com.galvanix.openitemsdk.utils.printer.Print;

/**
 * A receipt printer. print runs on a background thread, posts its steps to the job and throws
 * when the print did not reach the printer.
 */
public interface IPrinter {
    String getName();

    void print(Activity activity, Print print, IPrintJob job) throws Exception;
}
