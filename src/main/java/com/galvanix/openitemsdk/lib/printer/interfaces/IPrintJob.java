/*
 * The side of a print job that printers see: they post their progress through it, and callers read
 * the accumulated trace from it.
 */
package com.galvanix.openitemsdk.lib.printer.interfaces;

import com.galvanix.openitemsdk.lib.printer.PrintEvent;

public interface IPrintJob {

    /**
     * Told of each step of a job; may be called off the UI thread.
     */
    interface IPrintEventListener {
        void onPrintEvent(IPrintJob job, PrintEvent e);
    }

    /** Records the event in the job's trace and tells the listener. */
    void postEvent(PrintEvent e);

    /**
     * The text of all events posted so far, one timed line each.
     */
    String getPrintTrace();
}
