/*
 * Prints to a networked receipt printer. The whole ESC/POS byte stream is built in memory and
 * written over one TCP connection. print parses the address, posts a Progress event before
 * connecting and another after the bytes are sent. toCommands starts with INITIALIZE, wraps each
 * header part between HEADER_ON and HEADER_OFF, and ends with FEED_AND_CUT.
 */
package com.galvanix.openitemsdk.lib.printer.printers.epos_tm20III;

import android.app.Activity;

import com.galvanix.openitemsdk.lib.printer.PrintEvent;
import com.galvanix.openitemsdk.lib.printer.interfaces.IPrintJob;
import com.galvanix.openitemsdk.lib.printer.interfaces.IPrinter;
import com.galvanix.openitemsdk.utils.printer.Print;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * An Epson TM-T20III on the network: ESC/POS commands sent to its raw print port (9100, or the
 * port given as "address:port").
 */
public class EposTM20III implements IPrinter {
    private static final String TAG = "EposTM20III";
    public static final int DEFAULT_PORT = 9100;
    /**
     * A printer that does not accept the connection within 5 seconds fails the job with the
     * socket's timeout exception.
     */
    private static final int CONNECT_TIMEOUT_MS = 5000;

    private static final byte[] INITIALIZE = {0x1B, 0x40};
    private static final byte[] HEADER_ON = {0x1B, 0x45, 1, 0x1D, 0x21, 0x11, 0x1B, 0x61, 1};
    private static final byte[] HEADER_OFF = {0x1B, 0x45, 0, 0x1D, 0x21, 0x00, 0x1B, 0x61, 0};
    private static final byte[] FEED_AND_CUT = {0x1B, 0x64, 4, 0x1D, 0x56, 0x42, 0};

    private String ipAddress;

    public EposTM20III setIPAddress(String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    @Override
    public String getName() {
        return "TM-T20III " + ipAddress;
    }

    @Override
    public void print(Activity activity, Print print, IPrintJob job) throws Exception {
        // A null address becomes empty and fails below with "No printer address".
        String host = ipAddress == null ? "" : ipAddress.trim();
        int port = DEFAULT_PORT;
        // Splits at the last colon, so "prn:9101" gives host "prn" and port 9101. colon > 0 leaves
        // a leading colon in the host, and a port that is not a number throws
        // NumberFormatException, failing the job.
        int colon = host.lastIndexOf(':');
        if (colon > 0) {
            port = Integer.parseInt(host.substring(colon + 1));
            host = host.substring(0, colon);
        }
        if (host.isEmpty()) throw new IOException("No printer address");

        // Built before connecting, so the socket is open only for the single write and flush.
        byte[] commands = toCommands(print);
        job.postEvent(new PrintEvent(PrintEvent.PROGRESS, "Connecting to " + host + ":" + port));
        // try-with-resources closes the socket after the flush, and also when connect or write
        // throws. The exception still reaches PrintJob.run.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(commands);
            out.flush();
        }
        // Posted only when writing and closing succeeded. It reports bytes handed to the socket,
        // not that paper came out.
        job.postEvent(new PrintEvent(PrintEvent.PROGRESS, "Sent " + commands.length + " bytes"));
    }

    private static byte[] toCommands(Print print) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(INITIALIZE);
        for (Print.Part part : print.getParts()) {
            boolean header = part.style == Print.Style.HEADER;
            if (header) out.write(HEADER_ON);
            // ISO-8859-1 turns each character outside that set into a '?' byte. One newline ends
            // each part.
            out.write(part.text.getBytes(StandardCharsets.ISO_8859_1));
            out.write('\n');
            // HEADER_OFF follows the newline, so HEADER_ON covers just the header's line and the
            // next part starts after HEADER_OFF.
            if (header) out.write(HEADER_OFF);
        }
        out.write(FEED_AND_CUT);
        return out.toByteArray();
    }
}
