/*
 * Holder with final fields for one template's id, raw data and kinds, handed to the scanner and
 * returned on a match.
 */
package com.galvanix.openitemsdk.helpers.fingerprints;

/**
 * One stored finger template to match a live finger against.
 */
public class FingerprintTemplate {
    public final String id;
    /**
     * The array is stored as given, not copied, so changes the caller makes later are seen by the
     * scanner.
     */
    public final byte[] data;
    public final FingerType fingerType;
    public final FingerTemplateType templateType;

    public FingerprintTemplate(String id, byte[] data, FingerType fingerType, FingerTemplateType templateType) {
        this.id = id;
        this.data = data;
        this.fingerType = fingerType;
        this.templateType = templateType;
    }
}
