/*
 * Holds one parsed machine-readable zone as public mutable fields with no logic of its own: a
 * parser fills them and a listener reads them. The valid flags report each check digit separately,
 * so a caller can accept a record whose document number checks even when another field does not.
 */
package com.garbezo.rosetta.lib.mrz;

import com.garbezo.rosetta.lib.mrz.types.MrzFormat;

/**
 * The fields of a machine-readable zone, filler characters dropped (names with single spaces),
 * dates as YYMMDD, and whether each check digit matched.
 */
public class MrzRecord {
    public MrzFormat format;
    /** P for passports, I / A / C for ID documents, V for visas; a second letter if the issuer uses one. */
    public String documentCode;
    public String issuingCountry;
    public String documentNumber;
    public String surname;
    public String givenNames;
    public String nationality;
    public String dateOfBirth;
    /** M, F, or "<" / X when unspecified. */
    public String sex;
    public String expirationDate;
    /** TD3: the personal number; TD1: the optional data of row 1; TD2 and visas: the optional data. */
    public String optionalData;
    /** TD1 only: the optional data of row 2. */
    public String optionalData2;
    /**
     * Each of these flags is false when its check digit did not match.
     */
    public boolean validDocumentNumber;
    public boolean validDateOfBirth;
    public boolean validExpirationDate;
    /** Visas carry no composite check digit: true for them. */
    public boolean validComposite;
}
