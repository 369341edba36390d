/*
 * Presses Print on the two printer pages and reads the snackbars that follow. The Chainway C75
 * slip goes to the Printer device singleton, and its trace lands in the backend's ServerLog. The
 * Epson TM-T20III page sends to a local EpsonPrinter at the typed address. A port nobody listens
 * on must be reported as a failure.
 */
package com.galvanix.accesscontrol.modules.settings;

import static com.galvanix.accesscontrol.modules.settings.SettingsScreen.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.EditText;

import com.galvanix.accesscontrol.R;
import com.rscja.deviceapi.Printer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.LinkedHashSet;
import java.util.Set;

import backend.BackendServer;
import backend.TestBackend;
import devices.EpsonPrinter;
import devices.scanner.HardwareReader;

@RunWith(RobolectricTestRunner.class)
public class PrinterSettingsTest {

    /** Prints with the open printer page and collects the snackbars until one holds the text. */
    private Set<String> print(SettingsActivity activity, String until) {
        // Snackbars replace one another, so their texts are gathered on every idle pass. The
        // LinkedHashSet keeps first-seen order and drops the repeats that each pass reads again.
        Set<String> seen = new LinkedHashSet<>();
        activity.findViewById(R.id.btnPrint).performClick();
        View root = activity.getWindow().getDecorView();
        // idleUntil returns silently after ten seconds. Callers therefore assert on the returned
        // set and pass its toString as the failure message.
        idleUntil(() -> {
            seen.addAll(snackbars(root));
            return seen.stream().anyMatch(s -> s.startsWith(until));
        });
        return seen;
    }

    @Test
    public void c75DemoSlipReachesItsPrinterAndTheTraceIsLogged() throws Exception {
        BackendServer backend = TestBackend.start();
        try {
            HardwareReader.install(new HardwareReader());
            // Empties the device's buffer so that getPrinted holds only this slip.
            Printer.getInstance().clear();
            SettingsActivity activity = open();
            openRow(activity, "Chainway C75 Printer");
            Set<String> seen = print(activity, "Printing Complete");
            assertTrue(seen.toString(), seen.contains("Printing Complete"));
            assertEquals("Demo\nPIN: 26543\n2020-05-27 11:10\nJANE\nMARIE\nSAMPLE\nDOE\n0000000000000\nMale\n\n\n\n",
                    Printer.getInstance().getPrinted());
            // The log entry reaches the backend asynchronously, so the test waits for the first
            // ServerLog row instead of reading it at once.
            idleUntil(() -> backend.table("ServerLog").length() > 0);
            JSONObject log = backend.table("ServerLog").getJSONObject(0);
            assertEquals("Printing", log.getString("Category"));
            assertEquals(0, log.getInt("Code"));
            assertTrue(log.getString("Message"), log.getString("Message").contains("Completed: Printing Complete"));
        } finally {
            // Uninstalled in finally so that later tests never see this reader.
            HardwareReader.install(null);
            backend.stop();
        }
    }

    @Test
    public void tm20TestPageReachesThePrinter() throws Exception {
        EpsonPrinter printer = EpsonPrinter.start();
        try {
            SettingsActivity activity = open();
            openRow(activity, "Epson TM-T20III Printer");
            ((EditText) activity.findViewById(R.id.tvIPAddress)).setText(printer.getAddress());
            Set<String> seen = print(activity, "Printing Complete");
            assertTrue(seen.toString(), seen.contains("Printing Complete"));
            assertEquals("TEST\n", printer.getReceivedText());
        } finally {
            printer.stop();
        }
    }

    @Test
    public void tm20ReportsAPrinterThatDoesNotAnswer() throws Exception {
        int closedPort;
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so the print attempt is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        SettingsActivity activity = open();
        openRow(activity, "Epson TM-T20III Printer");
        ((EditText) activity.findViewById(R.id.tvIPAddress)).setText("127.0.0.1:" + closedPort);
        Set<String> seen = print(activity, "Printing Failed");
        // The failure snackbar must carry the cause after "Printing Failed: ", here a refused
        // connection.
        assertTrue(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("Printing Failed: ") && s.contains("refused")));
    }
}
