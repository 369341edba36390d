/*
 * Holds the fields read from one credential and presents them as a display item, choosing one
 * identifier through a fallback chain and combining it with the name for selection lists.
 */
package com.galvanix.openitemsdk.helpers;

import com.galvanix.openitemsdk.helpers.communication.IDisplayItem;
import com.garbezo.openitemcore.lib.utils.StringHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A person credential read from a card, document, barcode or tag.
 */
public class CredentialBase implements IDisplayItem {
    /**
     * Starts empty and never null, so callers can add to it directly.
     */
    public List<byte[]> Fingerprints = new ArrayList<>();
    public String UserName;
    public String UserGroups;
    public String DocumentType;
    public String PersonIdentificationNumber;
    public String SerialNumber;
    public String FullName;
    public String ContactNumber;
    public String DocumentNumber;
    public Date ValidFrom;
    public Date ValidTo;

    public String getFullName() {
        return FullName;
    }

    /**
     * The person identifier, else the document number, else the card number.
     */
    @Override
    public String _id() {
        // For example, an empty identification number with DocumentNumber "A123" gives "A123";
        // when both are empty the serial number is returned, even if it is null.
        if (!StringHelper.isNullOrEmpty(PersonIdentificationNumber)) {
            return PersonIdentificationNumber;
        }
        if (!StringHelper.isNullOrEmpty(DocumentNumber)) {
            return DocumentNumber;
        }
        return SerialNumber;
    }

    @Override
    public String _displaySelect() {
        String id = _id();
        // Without a name, the identifier alone is shown, or "" when there is none.
        if (StringHelper.isNullOrEmpty(FullName)) {
            return id == null ? "" : id;
        }
        // "Jane Doe" with identifier "A123" gives "Jane Doe (A123)"; with no identifier it is just
        // "Jane Doe".
        return StringHelper.isNullOrEmpty(id) ? FullName : FullName + " (" + id + ")";
    }

    @Override
    public String _type() {
        return DocumentType;
    }
}
