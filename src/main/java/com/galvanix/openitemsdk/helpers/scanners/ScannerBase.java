/*
 * Hands HardwareReader reads to the screen's listeners on the main thread. open registers one
 * callback with the reader. Each barcode is wrapped in a ScannerBaseEventArgs and each tag in a
 * DataTag, then posted through a main-looper Handler. close releases the reader.
 */
package com.galvanix.openitemsdk.helpers.scanners;

import android.os.Handler;
import android.os.Looper;

import com.galvanix.openitemsdk.helpers.tags.DataTag;

import devices.scanner.HardwareReader;

/**
 * The device's built-in barcode / RFID engine. Reads are delivered to the listeners on the UI
 * thread.
 */
public class ScannerBase {
    public enum RFIDType { NONE, UHF }

    public enum NfcType { NONE, READER }

    private final HardwareReader reader;
    /**
     * Bound to the main looper, so listener calls run on the UI thread whatever thread the reader
     * calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    ScannerBase(HardwareReader reader) {
        this.reader = reader;
    }

    void open(ScannerEventListener.BarcodeScannedListener barcodeListener, ScannerEventListener.TagScannedListener tagListener) {
        reader.open(new HardwareReader.Callback() {
            @Override
            public void onBarcode(byte[] raw, String text) {
                // A null listener drops that kind of read: nothing is built or posted for it.
                if (barcodeListener != null) {
                    handler.post(() -> barcodeListener.onBarcodeEvent(new ScannerBaseEventArgs(raw, text)));
                }
            }

            @Override
            public void onTag(String tagId, String tagType) {
                if (tagListener != null) {
                    handler.post(() -> tagListener.onTagScanned(new DataTag(tagId, tagType)));
                }
            }
        });
    }

    public void close() {
        reader.close();
    }
}
