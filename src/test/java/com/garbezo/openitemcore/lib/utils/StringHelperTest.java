/*
 * Pins more StringHelper rules, plus UIHelper.isFinishingOrNull. The StringHelper rules cover
 * emptiness, taking filenames from URLs, date parsing, padding and masking, and the contains
 * comparisons that ignore case, spacing, punctuation or accents. Each assertion is a fixed input
 * with the output callers rely on.
 */
package com.garbezo.openitemcore.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {
    @Test
    public void emptinessAndUrls() throws Exception {
        assertTrue(StringHelper.isNullOrEmpty((String) null));
        // A single space is not empty, because no trimming happens.
        assertFalse(StringHelper.isNullOrEmpty(" "));
        assertEquals("my file.pdf", StringHelper.StripURLCacheAndDecodeFilename("https://cache.example/",
                "https://cache.example/my%20file.pdf"));
        // a cache or backup url's filename is decoded once, so an encoded "%" stays "%"
        assertEquals("100% sure.pdf", StringHelper.StripURLCacheAndDecodeFilename("https://cache.example/",
                "https://cache.example/100%25%20sure.pdf"));
        // The prefix x does not match, yet the filebackup form is still cut to its filename and
        // decoded once.
        assertEquals("100%.pdf", StringHelper.StripURLCacheAndDecodeFilename("x", "https://filebackup.example/d/100%25.pdf"));
        // Here the name comes from the query's name value, and %2B ends up as a space, so
        // report%2B1.pdf gives report 1.pdf.
        assertEquals("report 1.pdf", StringHelper.StripURLCacheAndDecodeFilename("x",
                "https://host/get?name=report%2B1.pdf"));
        // A trailing slash is ignored when taking the last path part.
        assertEquals("c.pdf", StringHelper.getLastPartOfURL("https://h/a/b/c.pdf/"));
    }

    @Test
    public void datesAndFormatting() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        // Slashes and the T separator are accepted and seconds are dropped, so 14:30:59 parses to
        // 14:30.
        assertEquals(f.parse("2024-03-05 14:30"), StringHelper.parseDateTime("2024/03/05T14:30:59"));
        assertEquals("", StringHelper.capitalize(null));
        assertEquals("Abc", StringHelper.capitalize("abc"));
        assertEquals("00042", StringHelper.padLeftZeros("42", 5));
        // A value already longer than the width is returned whole, not cut.
        assertEquals("123456", StringHelper.padLeftZeros("123456", 3));
        // Keeps the first n characters and masks the rest with #; a negative count leaves the
        // value unmasked, and empty stays empty.
        assertEquals("123##", StringHelper.getMaskedPersonIdentifier("12345", 3));
        assertEquals("12345", StringHelper.getMaskedPersonIdentifier("12345", -1));
        assertEquals("", StringHelper.getMaskedPersonIdentifier("", 2));
    }

    @Test
    public void containsComparisons() {
        // Hyphens and spaces are stripped and case ignored, so Ab-C 1 becomes abc1, which contains
        // bc1.
        assertTrue(StringHelper.SafeContainsIgnoreCaseAndWhiteSpaceNonAlphaNumerics("Ab-C 1", "bc1"));
        // An empty needle matches here but not in the accent-ignoring variant, so the two are not
        // interchangeable.
        assertTrue(StringHelper.SafeContainsIgnoreCaseAndWhiteSpaceNonAlphaNumerics("abc", ""));
        assertFalse(StringHelper.SafeContainsIgnoreCaseAndWhiteSpaceNonAlphaNumerics("", "a"));
        // Accents and tildes are removed, so é and Ñ match e and n.
        assertTrue(StringHelper.SafeContainsIgnoreCaseAndWhiteSpaceIgnoreAccents(" José Ñandú ", "jose nandu"));
        assertFalse(StringHelper.SafeContainsIgnoreCaseAndWhiteSpaceIgnoreAccents("abc", ""));
        assertEquals("AbC1", StringHelper.toAlphaNumericsOnly("A-b C_1!"));
        assertTrue(StringHelper.ContainsIgnoreCase("Hello", "ELL"));
        // A null haystack gives false instead of throwing.
        assertFalse(StringHelper.ContainsIgnoreCase(null, "a"));
    }

    @Test
    public void finishingOrNull() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(UIHelper.isFinishingOrNull(null));
        // A context that is not an activity counts as live.
        assertFalse(UIHelper.isFinishingOrNull(app));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(UIHelper.isFinishingOrNull(activity));
        activity.finish();
        assertTrue(UIHelper.isFinishingOrNull(activity));
    }
}
