/*
 * Checks that MrzParser splits TD1 zones (three rows of 30) and TD2 zones (two rows of 36) into
 * MrzRecord fields and validates their check digits. Each test first parses a valid zone. It then
 * parses a copy with one digit changed and expects that field's flag and the composite flag to
 * turn false.
 */
package com.garbezo.rosetta.lib.mrz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garbezo.rosetta.lib.mrz.types.MrzFormat;

import org.junit.Test;

public class MrzParserTest {

    @Test
    public void td1IdCardParsesWithCheckDigits() {
        // ICAO check digits weight the characters 7, 3, 1 in turn, with letters counting A=10 to
        // Z=35, and keep the sum mod 10. D23145890 gives 91+6+3+7+12+5+56+27+0 = 207, so the digit
        // after the number is 7.
        MrzRecord r = MrzParser.parse("I<UTOD231458907<<<<<<<<<<<<<<<\n7408122F1204159UTO<<<<<<<<<<<6\n"
                + "ERIKSSON<<ANNA<MARIA<<<<<<<<<<", MrzFormat.TD1);
        assertEquals("I", r.documentCode);
        assertEquals("UTO", r.issuingCountry);
        assertEquals("D23145890", r.documentNumber);
        assertEquals("ERIKSSON", r.surname);
        assertEquals("ANNA MARIA", r.givenNames);
        assertEquals("740812", r.dateOfBirth);
        assertEquals("120415", r.expirationDate);
        assertTrue(r.validDocumentNumber && r.validDateOfBirth && r.validExpirationDate && r.validComposite);

        // Only the document number's check digit changes, from 7 to 8. The composite digit also
        // covers that field, so both flags must fail.
        r = MrzParser.parse("I<UTOD231458908<<<<<<<<<<<<<<<\n7408122F1204159UTO<<<<<<<<<<<6\n"
                + "ERIKSSON<<ANNA<MARIA<<<<<<<<<<", MrzFormat.TD1);
        assertFalse(r.validDocumentNumber);
        assertFalse(r.validComposite);
    }

    @Test
    public void td2ParsesWithCheckDigits() {
        MrzRecord r = MrzParser.parse("I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<\nD231458907UTO7408122F1204159<<<<<<<6",
                MrzFormat.TD2);
        assertEquals("D23145890", r.documentNumber);
        assertEquals("ERIKSSON", r.surname);
        assertEquals("UTO", r.nationality);
        assertEquals("F", r.sex);
        assertTrue(r.validDocumentNumber && r.validDateOfBirth && r.validExpirationDate && r.validComposite);

        // The birth date becomes 740813 but keeps check digit 2. Its digits weighted 7, 3, 1 sum
        // to 123, which calls for 3. The document number stays valid, and the composite, which
        // covers the birth date, fails.
        r = MrzParser.parse("I<UTOERIKSSON<<ANNA<MARIA<<<<<<<<<<<\nD231458907UTO7408132F1204159<<<<<<<6",
                MrzFormat.TD2);
        assertTrue(r.validDocumentNumber);
        assertFalse(r.validDateOfBirth);
        assertFalse(r.validComposite);
    }
}
