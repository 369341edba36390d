/*
 * A stored identity document row, one per ID, carrying its type labels, the document text, a
 * validity window and a photo held as base64 text. Type, ValidFrom and ValidTo have setters only,
 * while the other fields can be both set and read.
 */
package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored identity document (Type "Credential"): the document text, its number, validity and photo.
 */
public class DocumentContract extends RealmObject {
    @PrimaryKey
    private String ID;
    /**
     * Holds a kind such as "Credential" and is kept apart from DocumentType.
     */
    private String Type;
    private String DocumentType;
    private String Document;
    private Date ValidFrom;
    private Date ValidTo;
    /**
     * The photo is returned exactly as stored; nothing in this class decodes it.
     */
    private String ImageBase64;

    public void realmSet$Type(String value) {
        this.Type = value;
    }

    public String realmGet$DocumentType() {
        return DocumentType;
    }

    public void realmSet$DocumentType(String value) {
        this.DocumentType = value;
    }

    public String realmGet$Document() {
        return Document;
    }

    public void realmSet$Document(String value) {
        this.Document = value;
    }

    public void realmSet$ValidFrom(Date value) {
        this.ValidFrom = value;
    }

    public void realmSet$ValidTo(Date value) {
        this.ValidTo = value;
    }

    public String realmGet$ImageBase64() {
        return ImageBase64;
    }

    public void realmSet$ImageBase64(String value) {
        this.ImageBase64 = value;
    }

    public String realmGet$ID() {
        return ID;
    }

    public void realmSet$ID(String value) {
        this.ID = value;
    }
}
