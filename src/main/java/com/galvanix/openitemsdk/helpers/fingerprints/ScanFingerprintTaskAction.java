/*
 * Labels the work a ScanFingerprintTask does; it appears only in the error log text.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

public enum ScanFingerprintTaskAction {
    MATCH
}
