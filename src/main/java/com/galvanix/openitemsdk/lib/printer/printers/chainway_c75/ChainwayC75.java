/*
 * Prints on the device's built-in printer through the rscja Printer API. It starts the printer,
 * sends each part as one line of plain text, feeds blank lines, posts one Progress event and frees
 * the printer. Part styles are not used, so headers print like body text. Any refusal becomes an
 * IOException, which PrintJob.run turns into a Failed event.
 */
package com.galvanix.openitemsdk.lib.printer.printers.chainway_c75;

import android.app.Activity;

import com.galvanix.openitemsdk.helpers.scanners.ScannerBase;
import com.galvanix.openitemsdk.lib.printer.PrintEvent;
import com.galvanix.openitemsdk.lib.printer.interfaces.IPrintJob;
import com.galvanix.openitemsdk.lib.printer.interfaces.IPrinter;
import com.galvanix.openitemsdk.utils.printer.Print;
import com.rscja.deviceapi.Printer;

import java.io.IOException;

/**
 * The built-in printer of a Chainway C75. It is there only on the device whose hardware scanner
 * handle is given: without one nothing is printed.
 */
public class ChainwayC75 implements IPrinter {
    private static final String TAG = "ChainwayC75";
    private final ScannerBase scanner;

    public ChainwayC75(ScannerBase scanner) {
        this.scanner = scanner;
    }

    @Override
    public String getName() {
        return "Chainway C75";
    }

    @Override
    public void print(Activity activity, Print print, IPrintJob job) throws Exception {
        // A null scanner fails the job before the printer is started.
        if (scanner == null) throw new IOException("No hardware scanner");
        Printer printer = Printer.getInstance();
        if (!printer.init()) throw new IOException("Printer did not start");
        try {
            for (Print.Part part : print.getParts()) {
                if (!printer.print(part.text + "\n")) throw new IOException("Printer refused the text");
            }
            // The result of this trailing feed is not checked, unlike the part lines.
            printer.print("\n\n\n");
            job.postEvent(new PrintEvent(PrintEvent.PROGRESS, "Printed " + print.getParts().size() + " parts"));
        } finally {
            // Also runs after a refused line, so the printer is freed on every path once init has
            // succeeded.
            printer.free();
        }
    }
}
