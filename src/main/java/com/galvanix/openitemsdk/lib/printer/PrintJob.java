/*
 * Pairs a printer with the content to print and records every event of the job. postEvent logs the
 * event, appends a timed line to the trace and forwards the event to the listener. run brackets
 * the printer's own print call with Started and then Completed or Failed. PrintManager and
 * PrintQueue call run on background threads, so the trace is guarded by its own lock.
 */
package com.galvanix.openitemsdk.lib.printer;

import android.app.Activity;
import android.util.Log;

import com.galvanix.openitemsdk.lib.printer.interfaces.IPrintJob;
import com.galvanix.openitemsdk.lib.printer.interfaces.IPrinter;
import com.galvanix.openitemsdk.utils.printer.Print;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A print on one printer. Keeps a trace of its events for the log.
 */
public class PrintJob implements IPrintJob {
    private static final String TAG = "PrintJob";
    private final IPrinter printer;
    private final Print print;
    private final StringBuilder trace = new StringBuilder();
    /**
     * Not synchronized. Set it before the job is handed to PrintManager or PrintQueue, since
     * events are then posted from their threads.
     */
    private IPrintEventListener listener;

    public PrintJob(IPrinter printer, Print print) {
        this.printer = printer;
        this.print = print;
    }

    public PrintJob setPrintEventListener(IPrintEventListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void postEvent(PrintEvent e) {
        Log.d(TAG, e.toString());
        synchronized (trace) {
            // A new formatter is made for each event because SimpleDateFormat is not thread-safe.
            // Lines look like "14:03:07.215 Started: Printing on Chainway C75".
            trace.append(new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date()))
                    .append(' ').append(e).append('\n');
        }
        if (listener != null) listener.onPrintEvent(this, e);
    }

    @Override
    public String getPrintTrace() {
        synchronized (trace) {
            return trace.toString();
        }
    }

    /**
     * Prints now, on the calling thread; the failure is posted and thrown.
     */
    void run(Activity activity) throws Exception {
        postEvent(new PrintEvent(PrintEvent.STARTED, "Printing on " + printer.getName()));
        try {
            printer.print(activity, print, this);
        } catch (Exception e) {
            postEvent(new PrintEvent(PrintEvent.FAILED, "Printing Failed: " + e.getMessage()));
            // Rethrown after the Failed event so the Completable built on run ends in error.
            // Completed is then never posted.
            throw e;
        }
        postEvent(new PrintEvent(PrintEvent.COMPLETED, "Printing Complete"));
    }
}
