/*
 * Groups the two callbacks a scanner delivers, one for barcode reads and one for NFC or RFID tag
 * reads.
 */
package com.galvanix.openitemsdk.helpers.scanners;

import com.galvanix.openitemsdk.helpers.tags.DataTag;

public class ScannerEventListener {
    public interface BarcodeScannedListener {
        void onBarcodeEvent(ScannerBaseEventArgs args);
    }

    public interface TagScannedListener {
        void onTagScanned(DataTag tag);
    }
}
