// Stand-in for the built-in barcode / RFID engine of a rugged handheld. None is present unless a
// run or test installs one; a read is simulated with barcode(...) or tag(...).
package devices.scanner;

public class HardwareReader {
    public interface Callback {
        void onBarcode(byte[] raw, String text);

        void onTag(String tagId, String tagType);
    }

    private static HardwareReader installed;
    private Callback callback;

    public static HardwareReader getInstalled() {
        return installed;
    }

    /** Installs a reader on this device (null removes it). */
    public static void install(HardwareReader reader) {
        installed = reader;
    }

    public void open(Callback callback) {
        this.callback = callback;
    }

    public void close() {
        callback = null;
    }

    /** The trigger pressed over a barcode. */
    public void barcode(String text) {
        if (callback != null) {
            callback.onBarcode(text.getBytes(java.nio.charset.StandardCharsets.UTF_8), text);
        }
    }

    /** An RFID tag in range. */
    public void tag(String tagId, String tagType) {
        if (callback != null) {
            callback.onTag(tagId, tagType);
        }
    }
}
