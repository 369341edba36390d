/*
 * Finger kind stored on each FingerprintTemplate; only an unknown finger is defined.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

public enum FingerType {
    UNKNOWN_FINGER
}
