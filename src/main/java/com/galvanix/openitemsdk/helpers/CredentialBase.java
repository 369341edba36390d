package com.galvanix.openitemsdk.helpers;

import java.util.Date;

/**
 * A person's credential read from a document (ID number, ID card or licence barcode).
 * Minimal (issue 10): the members the settings area uses; the guard area owns the full class.
 */
public class CredentialBase {
    public String DocumentType;
    public String PersonIdentificationNumber;
    public String FullName;
    public String ContactNumber;
    public String DocumentNumber;
    public Date ValidFrom;
    public Date ValidTo;

    public String getFullName() {
        return FullName;
    }
}
