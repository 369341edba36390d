/*
 * Wraps the attached reader in an IFingerprintScanner whose match reads one finger and compares it
 * against each template in turn.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

import android.app.Activity;

import devices.fingerprint.FingerprintReader;

/**
 * Finds the fingerprint scanner attached to the device.
 */
public class ScannerHelper {

    /**
     * Returns null when no scanner is attached.
     */
    public static IFingerprintScanner detectScanner(Activity activity, FingerTemplateType type) {
        // No attached reader means no scanner, and callers must handle the null.
        final FingerprintReader reader = FingerprintReader.getAttached();
        if (reader == null) {
            return null;
        }
        // The anonymous scanner captures the reader, so every match and cancel goes to the same
        // device.
        return new IFingerprintScanner() {
            @Override
            public FingerprintTemplate match(FingerprintTemplate[] templates, FingerTemplateType templateType) throws InterruptedException {
                byte[] finger = reader.readFinger();
                // Templates are tried in array order and the first match wins. An empty array
                // returns null after a finger is read.
                for (FingerprintTemplate template : templates) {
                    if (reader.matches(finger, template.data)) {
                        return template;
                    }
                }
                return null;
            }

            @Override
            public void cancel() {
                reader.cancel();
            }
        };
    }
}
