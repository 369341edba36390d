/*
 * Events ScanFingerprintTask posts: processing at the start, then matched, invalid, or NO_FINGER
 * when the scan was interrupted.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

/**
 * What a fingerprint scan reports to its listener.
 */
public enum FingerEventType {
    FINGER_VALIDATED,
    FINGER_MATCHED,
    INVALID_FINGER,
    FINGER_PROCESSING,
    NO_FINGER
}
