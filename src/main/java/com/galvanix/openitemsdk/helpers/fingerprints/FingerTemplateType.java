/*
 * Passed unchanged through ScanFingerprintTask to the scanner's match call.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

/**
 * Template formats, and the scanner kind a work item list item asks for.
 */
public enum FingerTemplateType {
    Morpho_PkCompV2,
    CLIPON_UNKNOWN
}
