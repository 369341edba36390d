/*
 * Static helpers with no shared state. Each formatter is made per call in Locale.US and the
 * device's default time zone, so month names are English and no SimpleDateFormat is shared.
 * Formatting returns empty text for null. Parsing tries the /Date(ms)/ form first, then each ISO
 * pattern in turn, and returns the first that parses.
 */
package com.garbezo.openitemcore.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Date arithmetic, the display formats and the server's JSON date forms.
 */
public class DateHelper {
    private static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";
    private static final String DATE_ONLY_FORMAT = "dd MMM yyyy";
    private static final String ISO_DATE_ONLY_FORMAT = "yyyy-MM-dd";
    /**
     * Group 1 is the signed milliseconds since the epoch; the optional offset group is matched but
     * never read.
     */
    private static final Pattern MS_JSON_DATE = Pattern.compile("/Date\\((-?\\d+)([+-]\\d{4})?\\)/");
    /**
     * Order matters: SimpleDateFormat.parse(String) accepts a matching prefix, so "yyyy-MM-dd"
     * placed first would read "2020-05-20T10:30" as midnight; the longer forms come first.
     */
    private static final String[] ISO_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** The date moved by amount units (negative goes back). */
    public static Date add(Date date, int amount, TimeUnit unit) {
        // Example: add(d, -2, TimeUnit.HOURS) moves back 7,200,000 ms; plain millisecond
        // arithmetic, with no calendar rules.
        return new Date(date.getTime() + unit.toMillis(amount));
    }

    /** The date whose UTC fields show this date's local wall time (moved by the zone's offset); null stays null. */
    public static Date getDateUTC(Date date) {
        if (date == null) return null;
        // Example: at UTC+2, a local 10:00 is the instant 08:00 UTC; adding the 2-hour offset
        // gives an instant whose UTC fields read 10:00.
        return new Date(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
    }

    public static String getDefaultDateTimeFormatted(Date date) {
        return format(date, DEFAULT_DATE_TIME_FORMAT);
    }

    public static String getDateOnlyFormatted(Date date) {
        return format(date, DATE_ONLY_FORMAT);
    }

    public static String getISODateOnlyFormatted(Date date) {
        return format(date, ISO_DATE_ONLY_FORMAT);
    }

    private static String format(Date date, String pattern) {
        if (date == null) return "";
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Reads "/Date(1589960000000)/" (optionally with an offset, which the milliseconds already
     * include) and the ISO forms "yyyy-MM-dd'T'HH:mm:ss[.SSS]", "yyyy-MM-dd HH:mm[:ss]" and
     * "yyyy-MM-dd". Returns null for anything else.
     */
    public static Date parseJSONDate(String text) {
        if (StringHelper.isNullOrEmpty(text)) return null;
        Matcher m = MS_JSON_DATE.matcher(text.trim());
        if (m.matches()) return new Date(Long.parseLong(m.group(1)));
        for (String pattern : ISO_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient, so an impossible date such as month 13 fails this form instead of
            // rolling over.
            format.setLenient(false);
            try {
                return format.parse(text.trim());
            } catch (ParseException ignored) {
                // try the next form
            }
        }
        return null;
    }
}
