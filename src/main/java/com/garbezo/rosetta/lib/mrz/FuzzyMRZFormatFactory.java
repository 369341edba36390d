/*
 * Works in one pass over recognised ML Kit text. getFuzzyRecord normalises each line and keeps
 * those that could be MRZ rows, and formatOf picks the format from the last of them. Each row of a
 * known format is then padded or trimmed by fit and cleaned by correct against the per-position
 * mask from template. All methods are static and share only the constant tables.
 */
package com.garbezo.rosetta.lib.mrz;

import com.garbezo.rosetta.lib.mrz.types.MrzFormat;
import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds the machine-readable zone among recognised text lines, tells its format by its rows and
 * their lengths, and corrects the usual OCR slips: row lengths a few characters off (fillers added
 * or lost in the longest run of '<'), and letters and digits that look alike, by what each position
 * of the format may hold.
 */
public class FuzzyMRZFormatFactory {

    /** How many characters a row may be off its format's length. */
    private static final int TOLERANCE = 3;
    /**
     * With TD1's 30-column rows, this keeps lines of 27 characters or more; shorter lines are
     * dropped before any format is judged.
     */
    private static final int SHORTEST_ROW = MrzFormat.TD1.columns - TOLERANCE;

    /**
     * Parallel tables read by index: the lookalike at position i becomes the character at i. For
     * example, 'O', 'Q' and 'D' become '0' at a digit position, and '5' becomes 'S' at a letter
     * position.
     */
    private static final String DIGIT_LOOKALIKES = "OQDILZSGB";
    private static final String DIGITS = "000112568";
    private static final String LETTER_LOOKALIKES = "012568";
    private static final String LETTERS = "OIZSGB";

    public static class FuzzyRecord {
        public MrzFormat format;
        /** The rows, each followed by '\n'. */
        public String data;

        @Override
        public String toString() {
            return format + " " + data.replace('\n', '|');
        }
    }

    /**
     * Null when no line looks like an MRZ row; a BROKEN record (its data the rows found) when the
     * rows fit no format.
     */
    public static FuzzyRecord getFuzzyRecord(Text text) {
        List<String> rows = new ArrayList<>();
        for (Text.TextBlock block : text.getTextBlocks()) {
            for (Text.Line line : block.getLines()) {
                // « counts as two fillers and ‹ as one, so OCR that merges fillers into these
                // glyphs still yields a usable row; whitespace inside the line is removed first.
                String row = line.getText().toUpperCase(Locale.ROOT).replaceAll("\\s", "")
                        .replace("«", "<<").replace('‹', '<');
                if (row.length() >= SHORTEST_ROW && row.matches("[A-Z0-9<]+")) {
                    rows.add(row);
                }
            }
        }
        if (rows.isEmpty()) {
            return null;
        }
        FuzzyRecord record = new FuzzyRecord();
        record.format = formatOf(rows);
        // the MRZ is the last rows found
        List<String> mrz = record.format == MrzFormat.BROKEN ? rows
                : rows.subList(rows.size() - record.format.rows, rows.size());
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < mrz.size(); i++) {
            String row = mrz.get(i);
            if (record.format != MrzFormat.BROKEN) {
                row = correct(fit(row, record.format.columns), template(record.format, i));
            }
            data.append(row).append('\n');
        }
        record.data = data.toString();
        return record;
    }

    private static MrzFormat formatOf(List<String> rows) {
        int n = rows.size();
        // TD1 is tried first because a 33-character row lies within 3 of both 30 and 36, so such
        // rows would also pass as TD2. The visa test looks at the first row of a two-row zone.
        if (near(rows, MrzFormat.TD1.rows, MrzFormat.TD1.columns)) {
            return MrzFormat.TD1;
        }
        boolean visa = n >= 2 && rows.get(n - 2).charAt(0) == 'V';
        if (near(rows, MrzFormat.TD3.rows, MrzFormat.TD3.columns)) {
            return visa ? MrzFormat.MRV_A : MrzFormat.TD3;
        }
        if (near(rows, MrzFormat.TD2.rows, MrzFormat.TD2.columns)) {
            return visa ? MrzFormat.MRV_B : MrzFormat.TD2;
        }
        return MrzFormat.BROKEN;
    }

    /** Whether the last count rows are each within TOLERANCE of columns long. */
    private static boolean near(List<String> rows, int count, int columns) {
        if (rows.size() < count) {
            return false;
        }
        for (String row : rows.subList(rows.size() - count, rows.size())) {
            if (Math.abs(row.length() - columns) > TOLERANCE) {
                return false;
            }
        }
        return true;
    }

    /** Adds or removes fillers at the end of the row's longest run of '<' until it is columns long. */
    private static String fit(String row, int columns) {
        StringBuilder s = new StringBuilder(row);
        while (s.length() != columns) {
            int end = s.length();
            // Finds the end of the first longest run of '<'. With no '<' at all, end stays at the
            // row's length, so a filler is appended or the last character removed. Example: for 10
            // columns, "AB<<<CD" gets three '<' inserted at index 5 and becomes "AB<<<<<<CD".
            for (int i = 0, run = 0, longest = 0; i < s.length(); i++) {
                run = s.charAt(i) == '<' ? run + 1 : 0;
                if (run > longest) {
                    longest = run;
                    end = i + 1;
                }
            }
            if (s.length() > columns) {
                s.deleteCharAt(end - 1);
            } else {
                s.insert(end, '<');
            }
        }
        return s.toString();
    }

    /** template: 'A' where only letters (or '<') belong, 'N' only digits (or '<'), 'X' either. */
    private static String correct(String row, String template) {
        StringBuilder s = new StringBuilder(row);
        for (int i = 0; i < s.length(); i++) {
            char kind = template.charAt(i);
            // 'X' positions and characters outside the tables, '<' included, are left as they are.
            int at = kind == 'A' ? LETTER_LOOKALIKES.indexOf(s.charAt(i))
                    : kind == 'N' ? DIGIT_LOOKALIKES.indexOf(s.charAt(i)) : -1;
            if (at >= 0) {
                s.setCharAt(i, kind == 'A' ? LETTERS.charAt(at) : DIGITS.charAt(at));
            }
        }
        return s.toString();
    }

    /** What each position of the format's row holds (ICAO 9303). */
    private static String template(MrzFormat format, int row) {
        if (format == MrzFormat.TD1) {
            // code and state, document number, its check digit, optional data / dates, sex, nationality,
            // optional data, composite / names
            return row == 0 ? "AAAAA" + "X".repeat(9) + "N" + "X".repeat(15)
                    : row == 1 ? "NNNNNNNANNNNNNNAAA" + "X".repeat(11) + "N" : "A".repeat(30);
        }
        // Row 0 of TD2, TD3 and the visas holds the document code, state and names, all letters or
        // fillers.
        if (row == 0) {
            return "A".repeat(format.columns);
        }
        // document number, its check digit, nationality, birth date + digit, sex, expiry + digit
        String start = "X".repeat(9) + "NAAANNNNNNNANNNNNNN";
        // TD3 ends with a personal number check digit and the composite check digit, TD2 with the
        // composite only. For the visas, everything after the expiry check digit is unchecked
        // optional data, so any column count fits.
        if (format == MrzFormat.TD3) {
            return start + "X".repeat(14) + "NN";
        }
        if (format == MrzFormat.TD2) {
            return start + "X".repeat(7) + "N";
        }
        return start + "X".repeat(format.columns - 28);
    }
}
