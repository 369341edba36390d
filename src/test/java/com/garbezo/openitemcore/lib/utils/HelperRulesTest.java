/*
 * Pins StringHelper and DateHelper rules on concrete values. The rules are isValidSAID checks and
 * masking, barcode cleaning, phone-number normalising, map lookups with fallbacks, and date
 * formatting and parsing. Each assertion pairs an input with the result the helpers must keep
 * giving, so a change to any rule fails a single line here.
 */
package com.garbezo.openitemcore.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {
    @Test
    public void saIdValidationAndMasking() {
        assertTrue(StringHelper.isValidSAID("8001015009087"));
        assertFalse(StringHelper.isValidSAID("8001015009088"));   // check digit
        assertFalse(StringHelper.isValidSAID("8013015009086"));   // month 13
        assertFalse(StringHelper.isValidSAID("800101500908"));    // 12 digits
        assertFalse(StringHelper.isValidSAID(null));
        // Keeps the first six characters and replaces the remaining seven with #.
        assertEquals("800101#######", StringHelper.maskPersonIdentifier("8001015009087"));
        assertEquals("", StringHelper.maskPersonIdentifier(null));
    }

    @Test
    public void barcodeSanitisingAndTextRules() {
        assertEquals("ABC123", StringHelper.sanitizeBarcode(" ABC\u001d123\r\n"));
        assertEquals("", StringHelper.sanitizeBarcode(null));
        assertEquals("1234567", StringHelper.getWitsICAMNOFromStudentNumber("W1234567"));
        // Only the first line is taken as the name; the second line is discarded.
        assertEquals("Jane Doe", StringHelper.parseVisitorName("Jane Doe\n8001015009087"));
        // Form-style encoding: & becomes %26 and a space becomes +.
        assertEquals("a%26b+c", StringHelper.UTF8URLEncode("a&b c"));
        // The encoded side is decoded, and then case and whitespace are ignored, so %20 and a
        // leading space still match.
        assertTrue(StringHelper.isEqualsIgnoreCaseAndWhiteSpaceAndEncoding("Jane%20Doe", " jane doe"));
        assertFalse(StringHelper.isEqualsIgnoreCaseAndWhiteSpaceAndEncoding("Jane", null));
    }

    @Test
    public void phoneNumberFixes() {
        // A bare 27 prefix gains a plus, a number starting with 0 is left alone, and an existing
        // plus is not doubled.
        assertEquals("+27821234567", StringHelper.prefixPhoneNumberWithPlusIfNeeded("27821234567"));
        assertEquals("0821234567", StringHelper.prefixPhoneNumberWithPlusIfNeeded("0821234567"));
        assertEquals("+27821234567", StringHelper.prefixPhoneNumberWithPlusIfNeeded("+27821234567"));
        // Every form reduces to digits starting with 27: plus and spaces are dropped, a leading 0
        // becomes 27 and a leading 00 is dropped. Text with no number gives empty.
        assertEquals("27821234567", StringHelper.fixMobileNumberCountryCode("+27 82 123 4567"));
        assertEquals("27821234567", StringHelper.fixMobileNumberCountryCode("0821234567"));
        assertEquals("27821234567", StringHelper.fixMobileNumberCountryCode("0027821234567"));
        assertEquals("", StringHelper.fixMobileNumberCountryCode("none"));
    }

    @Test
    public void mapFallbackLookups() {
        Map<String, String> data = new HashMap<>();
        // An empty value counts as missing, so the fallback wins for title.
        data.put("title", "");
        data.put("contact_message_guid", "g-2");
        assertEquals("fallback", StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "title", "fallback"));
        // Nested calls chain keys: ContactMessageGuid is absent, so the inner lookup's g-2 is
        // returned.
        assertEquals("g-2", StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "ContactMessageGuid",
                StringHelper.getMapValueWithKeyNotNullOrEmpty(data, "contact_message_guid", "id-3")));
        // A null map yields the fallback instead of throwing.
        assertEquals("id-3", StringHelper.getMapValueWithKeyNotNullOrEmpty(null, "x", "id-3"));
    }

    @Test
    public void dateFormats() {
        TimeZone saved = TimeZone.getDefault();
        // Fixes the zone so formatted and UTC-shifted values do not depend on the machine; the
        // finally restores it for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Johannesburg"));
        try {
            checkDateFormats();
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    private void checkDateFormats() {
        Calendar c = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so date is exactly 11:10:00.000 local time.
        c.clear();
        c.set(2020, Calendar.MAY, 27, 11, 10);
        Date date = c.getTime();
        assertEquals("2020-05-27 11:10", DateHelper.getDefaultDateTimeFormatted(date));
        assertEquals("27 May 2020", DateHelper.getDateOnlyFormatted(date));
        assertEquals("2020-05-27", DateHelper.getISODateOnlyFormatted(date));
        assertEquals("", DateHelper.getDefaultDateTimeFormatted(null));
        // Johannesburg is UTC+2 without daylight saving, so getDateUTC's result here is the local
        // date plus two hours.
        assertEquals(new Date(date.getTime() + TimeUnit.HOURS.toMillis(2)), DateHelper.getDateUTC(date));
        assertNull(DateHelper.getDateUTC(null));
        assertEquals(new Date(date.getTime() - TimeUnit.MINUTES.toMillis(5)), DateHelper.add(date, -5, TimeUnit.MINUTES));
        // 1590570600000 ms is 2020-05-27 09:10 UTC, the same instant as date, so the millisecond
        // value is taken and the offset does not shift it again.
        assertEquals(new Date(1590570600000L), DateHelper.parseJSONDate("/Date(1590570600000+0200)/"));
        // An ISO string without a zone is read in the default zone, giving the same instant.
        assertEquals(date, DateHelper.parseJSONDate("2020-05-27T11:10:00"));
        assertNull(DateHelper.parseJSONDate("not a date"));
    }
}
