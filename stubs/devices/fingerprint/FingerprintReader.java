// Stand-in for the clip-on fingerprint reader (a USB device and its driver). None is attached
// unless a run or test attaches one; a finger is "placed" by handing it a template.
package devices.fingerprint;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class FingerprintReader {
    private static FingerprintReader attached;
    private final LinkedBlockingQueue<byte[]> fingers = new LinkedBlockingQueue<>();
    private volatile Thread waiting;

    public static FingerprintReader getAttached() {
        return attached;
    }

    /** Plugs a reader in (null unplugs it). */
    public static void attach(FingerprintReader reader) {
        attached = reader;
    }

    /** A finger laid on the reader, given as the template the sensor would read. */
    public void placeFinger(byte[] template) {
        fingers.add(template);
    }

    /** Waits up to 30 s for a finger. */
    public byte[] readFinger() throws InterruptedException {
        waiting = Thread.currentThread();
        try {
            byte[] finger = fingers.poll(30, TimeUnit.SECONDS);
            if (finger == null) {
                throw new InterruptedException("no finger");
            }
            return finger;
        } finally {
            waiting = null;
        }
    }

    public boolean matches(byte[] finger, byte[] template) {
        return Arrays.equals(finger, template);
    }

    public void cancel() {
        Thread t = waiting;
        if (t != null) {
            t.interrupt();
        }
    }
}
