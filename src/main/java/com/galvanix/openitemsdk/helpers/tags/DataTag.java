/*
 * Turns a tag read into a credential. The tag id becomes both the serial number and the value
 * returned by _id, and the document type is "Tag".
 */
package com.galvanix.openitemsdk.helpers.tags;

import com.galvanix.openitemsdk.helpers.CredentialBase;

/**
 * An NFC / RFID tag read; it serves as the scanned credential, keyed by the tag id.
 */
public class DataTag extends CredentialBase {
    private final String tagId;
    public final String TagType;

    public DataTag(String tagId, String tagType) {
        this.tagId = tagId;
        this.TagType = tagType;
        this.SerialNumber = tagId;
        this.DocumentType = "Tag";
    }

    @Override
    public String _id() {
        return tagId;
    }

    @Override
    public String toString() {
        // An NFC read with id bytes 04 A1 prints as DataTag{NFC:04A1}.
        return "DataTag{" + TagType + ":" + tagId + "}";
    }
}
