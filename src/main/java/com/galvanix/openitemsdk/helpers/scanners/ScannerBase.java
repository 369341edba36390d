package com.galvanix.openitemsdk.helpers.scanners;

/**
 * The handle of the device's built-in (hardware) scanner.
 * Minimal (issue 10): what the printer test page uses; the guard area owns the full class.
 */
public class ScannerBase {
    public enum RFIDType { NONE }

    public enum NfcType { NONE }

    private final ScannerEventListener.BarcodeScannedListener listener;

    public ScannerBase(ScannerEventListener.BarcodeScannedListener listener) {
        this.listener = listener;
    }

    public ScannerEventListener.BarcodeScannedListener getListener() {
        return listener;
    }
}
