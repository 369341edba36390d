package com.galvanix.openitemsdk.helpers.scanners;

/**
 * Listeners of the hardware scanner. Minimal (issue 10); the guard area owns the full class.
 */
public class ScannerEventListener {
    public interface BarcodeScannedListener {
        void onBarcodeEvent(ScannerBaseEventArgs args);
    }
}
