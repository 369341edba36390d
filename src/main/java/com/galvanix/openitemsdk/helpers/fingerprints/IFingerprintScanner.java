package com.galvanix.openitemsdk.helpers.fingerprints;

/**
 * A fingerprint scanner device.
 */
public interface IFingerprintScanner {
    /**
     * Waits for a finger and matches it against the templates. Returns the matched template, or
     * null when the finger matches none of them.
     *
     * @throws InterruptedException when the scan is cancelled or no finger came in time
     */
    FingerprintTemplate match(FingerprintTemplate[] templates, FingerTemplateType templateType) throws InterruptedException;

    /** Ends a waiting match. */
    void cancel();
}
