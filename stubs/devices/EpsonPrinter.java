// Stands in for an Epson TM-T20III receipt printer on the network: a TCP listener on loopback
// (raw print port) that keeps every byte it receives.
package devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class EpsonPrinter {
    private final ServerSocket server;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    private EpsonPrinter() throws IOException {
        // Port 0 takes any free port, while the printer itself listens on the fixed raw print port
        // 9100.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::accept, "EpsonPrinter");
        thread.setDaemon(true);
        thread.start();
    }

    /** Starts listening on a free loopback port. */
    public static EpsonPrinter start() throws IOException {
        return new EpsonPrinter();
    }

    /** "127.0.0.1:port", as typed into the printer's address field. */
    public String getAddress() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                byte[] buffer = new byte[4096];
                int n;
                // Nothing is ever written back, so status requests such as DLE EOT get no reply,
                // which the printer would answer.
                while ((n = in.read(buffer)) > 0) {
                    synchronized (received) {
                        received.write(buffer, 0, n);
                    }
                }
            } catch (IOException e) {
                // closed, or the sender went away: keep what came
            }
        }
    }

    public byte[] getReceived() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /** The printable text received (ESC/POS command bytes dropped). */
    public String getReceivedText() {
        StringBuilder text = new StringBuilder();
        byte[] bytes = getReceived();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xFF;
            if (b == 0x1B || b == 0x1D) { i += commandLength(bytes, i); continue; }
            if (b == '\n' || b >= 0x20) text.append((char) b);
        }
        return text.toString();
    }

    /** Argument bytes of the ESC/POS commands the app sends. */
    private static int commandLength(byte[] bytes, int i) {
        if (i + 1 >= bytes.length) return 0;
        int cmd = bytes[i + 1];
        if (bytes[i] == 0x1D && cmd == 0x56) return 3;
        return cmd == 0x40 ? 1 : 2;
    }

    public void stop() throws IOException {
        server.close();
    }
}
