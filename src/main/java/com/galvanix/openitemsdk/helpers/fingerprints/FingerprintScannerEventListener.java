/*
 * Holds only the callback interface a fingerprint caller implements; ScanFingerprintTask calls
 * onFingerprintScanned on the main thread.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

public class FingerprintScannerEventListener {
    public interface FingerprintScannedListener {
        void onFingerprintScanned(FingerEventType eventType, FingerprintTemplate template);

        void onFingerprintMessage(String message);

        void onNfcDisabled();
    }
}
