package com.garbezo.openitemcore.lib.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class StringHelper {

    /**
     * Only a zero-length text counts as empty. A text of spaces does not.
     */
    public static boolean isNullOrEmpty(CharSequence text) {
        return text == null || "".equalsIgnoreCase(text.toString());
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || "".equalsIgnoreCase(text);
    }

    /**
     * Matches the substring anywhere in the url. A null url throws NullPointerException.
     */
    public static boolean islicBackupUrl(String url){
        if(url.contains("filebackup")){
            return true;
        }
        return  false;
    }


    /**
     * Strips the cache url prefix and returns the decoded filename.
     */
    public static String StripURLCacheAndDecodeFilename(String osyUrlPrefix, String url) {

        String filename = "";

        if(url.startsWith(osyUrlPrefix)){
            // replace removes every occurrence of the prefix, not just the leading one.
            url = url.replace(osyUrlPrefix, "");
            try {
                // In this branch the text is decoded twice, once here and once after the split.
                // For example, "a%2520b" becomes "a%20b" and then "a b".
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("StringHelper", "StripURLCacheAndDecodeFilename: " + e.getMessage());
            }
        }
        else if(islicBackupUrl(url)){
            url = url.replace("'https://filebackup.example/", "");
            try {
                url = URLDecoder.decode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Log.e("StringHelper", "StripURLCacheAndDecodeFilename: " + e.getMessage());
            }
        }

        //Take the last part, split on "=" if there is url parameter data, otherwise on "/"
        if(url.contains("=")){
            // split drops trailing empty parts, so "x=y=" yields "y" and "a/b/" yields "b".
            String[] arr = url.split("=");
            filename = arr[arr.length - 1];
        } else {
            String[] arr = url.split("/");
            filename = arr[arr.length - 1];
        }
        try {
            filename = URLDecoder.decode(filename, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.e("StringHelper", "StripURLCacheAndDecodeFilename: " + e.getMessage());
        }
        // URLDecoder already turns '+' into a space. This replace also turns a '+' that was
        // encoded as %2B into a space.
        return filename.replace("+", " ");
    }


    public static Date parseDateTime(String date) throws ParseException {
        // Slashes become dashes and every 'T' becomes a space, so ISO-style input matches the
        // pattern below. parse reads only the leading part, so trailing seconds are ignored. A
        // null date throws NullPointerException.
        date = date.replace("/", "-").replace("T", " ").trim();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return sdf.parse(date);
    }

    public static String capitalize(String input) {
        if (input == null || input.length() == 0) {
            return "";
        }
        char first = input.charAt(0);
        if (Character.isUpperCase(first)) {
            return input;
        } else {
            return Character.toUpperCase(first) + input.substring(1);
        }
    }

    /**
     * Left pads a string with zeros to at least length characters
     */
    public static String padLeftZeros(String str, int length) {
        // The value is right-aligned in a field of the given width, then every space becomes '0':
        // "42" with length 5 gives "00042". Spaces inside str also become zeros, and longer
        // strings are not truncated.
        String output = String.format("%1$" + length + "s", str);
        return output.replace(' ', '0');
    }

    public static String getMaskedPersonIdentifier(String identifier, int fromIndex) {
        if (isNullOrEmpty(identifier))
            return "";

        // -1 means no masking.
        if (fromIndex == -1)
            return identifier;

        char[] identifierArray = identifier.toCharArray();
        // Masks from fromIndex to the end: "12345" with 3 gives "123##". A fromIndex at or past
        // the length leaves the text unchanged.
        for (int i = fromIndex; i < identifierArray.length; i++) {
            identifierArray[i] = '#';
        }
        return new String(identifierArray);

    }

    /**
     * Both sides are reduced to ASCII letters and digits before comparing: "Ab-C 1" contains
     * "bc1". An empty or null s2 reduces to "" and so returns true when s1 is non-empty.
     */
    public static Boolean SafeContainsIgnoreCaseAndWhiteSpaceNonAlphaNumerics(String s1, String s2) {
        if (isNullOrEmpty(s1))
            return false;
        String s1NsWS = toAlphaNumericsOnly(s1);
        String s2NsWS = toAlphaNumericsOnly(s2);

        String s1Lower = s1NsWS.toLowerCase();
        String s2Lower = s2NsWS.toLowerCase();

        return s1Lower.contains(s2Lower);
    }

    private static String unAccent(String s) {

        if(isNullOrEmpty(s))return s;

        // NFD splits an accented letter into its base letter plus a combining mark. The regex then
        // drops the mark, so "é" becomes "e". Other non-ASCII characters are dropped entirely.
        String temp = Normalizer.normalize(s, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("[^\\p{ASCII}]");
        return pattern.matcher(temp).replaceAll("");
    }

    public static Boolean SafeContainsIgnoreCaseAndWhiteSpaceIgnoreAccents(String s1, String s2) {
        if (isNullOrEmpty(s1) || isNullOrEmpty(s2))
            return false;
        // Only leading and trailing whitespace is removed. Inner spaces still take part in the
        // match.
        String s1NsWSLowerNoAccent = unAccent(s1.trim().toLowerCase(Locale.ROOT));
        String s2NsWSLowerNoAccent = unAccent(s2.trim().toLowerCase(Locale.ROOT));
        return  s1NsWSLowerNoAccent.contains(s2NsWSLowerNoAccent);
    }

    public static String toAlphaNumericsOnly(String str) {
        if (isNullOrEmpty(str))
            return "";

        return str.replaceAll("[^a-zA-Z0-9]", "");
    }

    public static boolean ContainsIgnoreCase(final String s1, final String s2) {
        if (isNullOrEmpty(s1) || isNullOrEmpty(s2))
            return false;
        // Lowercases with the default locale, unlike the ROOT locale used above.
        return s1.toLowerCase().contains(s2.toLowerCase());
    }

    public static String getLastPartOfURL(String url) {
        // A url without '/' returns whole. Trailing slashes are skipped by split.
        String[] parts = url.split("/");
        return parts[parts.length - 1];
    }
}
