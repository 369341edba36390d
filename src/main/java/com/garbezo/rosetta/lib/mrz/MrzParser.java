/*
 * Validates the rows against the format first, then slices fixed positions. The code and issuing
 * state come from the first row; the number, dates, sex, nationality and optional data come from
 * the second, and TD1 also reads names from its third. Text fields go through field, which turns
 * '<' into spaces and tidies them. Each check digit is compared with checkDigit over the
 * characters it covers and stored as a flag rather than rejecting the record.
 */
package com.garbezo.rosetta.lib.mrz;

import com.garbezo.rosetta.lib.mrz.types.MrzFormat;

/**
 * Reads the fields of a machine-readable zone by the ICAO 9303 layouts (rows joined with '\n')
 * and checks its check digits.
 */
public class MrzParser {

    private static final int[] WEIGHTS = {7, 3, 1};

    /**
     * Throws IllegalArgumentException when the text does not have the format's rows and lengths or
     * holds characters other than A-Z, 0-9 and '<'.
     */
    public static MrzRecord parse(String mrz, MrzFormat format) {
        String[] rows = mrz.split("\n");
        // BROKEN is rejected whatever its row count, as it has no layout to read.
        if (rows.length != format.rows || format == MrzFormat.BROKEN) {
            throw new IllegalArgumentException("Not a " + format + " MRZ: " + rows.length + " rows");
        }
        for (String row : rows) {
            if (row.length() != format.columns || !row.matches("[A-Z0-9<]+")) {
                throw new IllegalArgumentException("Not a " + format + " MRZ row: " + row);
            }
        }
        MrzRecord record = new MrzRecord();
        record.format = format;
        String top = rows[0];
        String bottom = rows[1];
        record.documentCode = field(top, 0, 2);
        record.issuingCountry = field(top, 2, 5);
        if (format == MrzFormat.TD1) {
            String number = top.substring(5, 14);
            char digit = top.charAt(14);
            String optional = top.substring(15);
            // Example: number "D23145890", '<' at 14 and optional data "7345<<…" give end 4, the
            // number "D23145890734", check digit '5' and optional data "<<…".
            if (digit == '<') {
                // a number longer than 9: the rest and its check digit open the optional data
                int end = optional.indexOf('<') < 0 ? optional.length() : optional.indexOf('<');
                number += optional.substring(0, end - 1);
                digit = optional.charAt(end - 1);
                optional = optional.substring(end);
            }
            record.documentNumber = field(number, 0, number.length());
            record.validDocumentNumber = valid(number, digit);
            record.optionalData = field(optional, 0, optional.length());
            readDatesAndSex(record, bottom, 0);
            record.nationality = field(bottom, 15, 18);
            record.optionalData2 = field(bottom, 18, 29);
            // The TD1 composite covers the rest of the first row plus the second row, minus the
            // sex, the nationality and its own position.
            record.validComposite = valid(top.substring(5) + bottom.substring(0, 7) + bottom.substring(8, 15)
                    + bottom.substring(18, 29), bottom.charAt(29));
            readNames(record, rows[2]);
            return record;
        }
        readNames(record, top.substring(5));
        record.documentNumber = field(bottom, 0, 9);
        record.validDocumentNumber = valid(bottom.substring(0, 9), bottom.charAt(9));
        record.nationality = field(bottom, 10, 13);
        readDatesAndSex(record, bottom, 13);
        int last = format.columns - 1;
        if (format == MrzFormat.MRV_A || format == MrzFormat.MRV_B) {
            record.optionalData = field(bottom, 28, format.columns);
            // Visas carry no composite check digit, so the flag is set true without a check.
            record.validComposite = true;
        } else {
            // TD3: personal number 29-42 and its check digit 43; TD2: optional data 29-35
            record.optionalData = field(bottom, 28, format == MrzFormat.TD3 ? last - 1 : last);
            record.validComposite = valid(bottom.substring(0, 10) + bottom.substring(13, 20)
                    + bottom.substring(21, last), bottom.charAt(last));
        }
        return record;
    }

    /** The check digit: values 0-9, A-Z = 10-35, '<' = 0, weighted 7, 3, 1 repeating, sum mod 10. */
    private static int checkDigit(String text) {
        // Example: "520727" gives 5·7 + 2·3 + 0·1 + 7·7 + 2·3 + 7·1 = 103, so the check digit is
        // 3.
        int sum = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int value = c == '<' ? 0 : Character.isDigit(c) ? c - '0' : c - 'A' + 10;
            sum += value * WEIGHTS[i % 3];
        }
        return sum % 10;
    }

    private static boolean valid(String text, char digit) {
        // A '<' in the check position never equals '0' to '9', so a missing check digit counts as
        // invalid.
        return digit == '0' + checkDigit(text);
    }

    /** Date of birth, its check digit, sex, expiry and its check digit, from position at. */
    private static void readDatesAndSex(MrzRecord record, String row, int at) {
        // Dates stay raw YYMMDD text and sex one raw character; they skip field, so a '<' is kept
        // as it is.
        record.dateOfBirth = row.substring(at, at + 6);
        record.validDateOfBirth = valid(record.dateOfBirth, row.charAt(at + 6));
        record.sex = row.substring(at + 7, at + 8);
        record.expirationDate = row.substring(at + 8, at + 14);
        record.validExpirationDate = valid(record.expirationDate, row.charAt(at + 14));
    }

    /** SURNAME<<GIVEN<NAMES: a single '<' separates words, trailing '<' is padding. */
    private static void readNames(MrzRecord record, String names) {
        // Example: "ERIKSSON<<ANNA<MARIA<<<<" gives surname "ERIKSSON" and given names "ANNA
        // MARIA"; with no "<<", the whole text is the surname.
        int split = names.indexOf("<<");
        record.surname = field(names, 0, split < 0 ? names.length() : split);
        record.givenNames = split < 0 ? "" : field(names, split + 2, names.length());
    }

    private static String field(String row, int from, int to) {
        return row.substring(from, to).replace('<', ' ').trim().replaceAll(" +", " ");
    }
}
