package com.garbezo.openitemcore.lib.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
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
    public static String StripURLCacheAndDecodeFilename(String cacheUrlPrefix, String url) {

        String filename = "";
        // A cache or backup url is decoded whole below, so its filename is not decoded again.
        boolean decoded = url.startsWith(cacheUrlPrefix) || islicBackupUrl(url);

        if(url.startsWith(cacheUrlPrefix)){
            // replace removes every occurrence of the prefix, not just the leading one.
            url = url.replace(cacheUrlPrefix, "");
            try {
                // The text is decoded once, here: "a%20b" becomes "a b" and "a%25b" becomes "a%b".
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
            if (!decoded) filename = URLDecoder.decode(filename, "UTF-8");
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

    /**
     * A scanned barcode without the reader's control characters (e.g. CR, LF, GS) and the
     * surrounding blanks; null gives "".
     */
    public static String sanitizeBarcode(String barcode) {
        if (isNullOrEmpty(barcode))
            return "";
        return barcode.replaceAll("\\p{Cntrl}", "").trim();
    }

    /**
     * A Wits student number ("W" then digits, e.g. "W1234567") as its ICAM number: the digits.
     */
    public static String getWitsICAMNOFromStudentNumber(String studentNumber) {
        if (isNullOrEmpty(studentNumber))
            return "";
        return studentNumber.replaceAll("[^0-9]", "");
    }

    public static String UTF8URLEncode(String text) {
        if (text == null)
            return "";
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * The visitor name from a display text whose first line is the name.
     */
    public static String parseVisitorName(String displaySelect) {
        if (isNullOrEmpty(displaySelect))
            return "";
        return displaySelect.split("\\r?\\n")[0].trim();
    }

    /**
     * A South African ID number: 13 digits, a real birth date (YYMMDD) first, and a valid
     * Luhn check digit last.
     */
    public static boolean isValidSAID(String id) {
        if (id == null)
            return false;
        id = id.trim();
        if (!id.matches("\\d{13}"))
            return false;
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd", Locale.US);
        format.setLenient(false);
        try {
            format.parse(id.substring(0, 6));
        } catch (ParseException e) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 13; i++) {
            int digit = id.charAt(12 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) digit -= 9;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /**
     * A person identifier with all but its first six characters (the birth date of an ID
     * number) shown as '#'.
     */
    public static String maskPersonIdentifier(String identifier) {
        return getMaskedPersonIdentifier(identifier, 6);
    }

    /**
     * Equal once URL-decoded, without whitespace and ignoring case: "Jane%20Doe" equals
     * "jane doe". Two nulls are equal; a null and a text are not.
     */
    public static boolean isEqualsIgnoreCaseAndWhiteSpaceAndEncoding(String s1, String s2) {
        if (s1 == null || s2 == null)
            return s1 == s2;
        return normalise(s1).equalsIgnoreCase(normalise(s2));
    }

    private static String normalise(String text) {
        try {
            text = URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // keep the text as it is
        }
        return text.replaceAll("\\s+", "");
    }

    /**
     * The map's value for key when it is set and not empty, otherwise the fallback.
     */
    public static String getMapValueWithKeyNotNullOrEmpty(Map<String, String> map, String key, String fallback) {
        if (map == null)
            return fallback;
        String value = map.get(key);
        return isNullOrEmpty(value) ? fallback : value;
    }

    /**
     * An international number written without its '+' gets one ("27821234567" gives
     * "+27821234567"). Local numbers (leading 0), numbers with '+' and other texts stay as
     * they are.
     */
    public static String prefixPhoneNumberWithPlusIfNeeded(String number) {
        if (isNullOrEmpty(number))
            return number;
        String trimmed = number.trim();
        if (trimmed.matches("[1-9][0-9]{7,14}"))
            return "+" + trimmed;
        return number;
    }

    /**
     * A mobile number as digits with the country code, the form a wa.me style link takes:
     * "+27 82 123 4567" and "0027821234567" give "27821234567", and a local "0821234567" gets
     * the South African code 27. A text without digits gives "".
     */
    public static String fixMobileNumberCountryCode(String number) {
        if (isNullOrEmpty(number))
            return "";
        String digits = number.replaceAll("[^0-9]", "");
        if (digits.startsWith("00"))
            return digits.substring(2);
        if (digits.startsWith("0"))
            return "27" + digits.substring(1);
        return digits;
    }

    /**
     * The access event a barcode encodes as JSON with an AccessEventGuid (an event ticket), or
     * null for any other barcode.
     */
    public static com.galvanix.openitemsdk.helpers.communication.AccessEventContract GetAccessEventContractFromBarcode(String barcode) {
        if (isNullOrEmpty(barcode) || !barcode.trim().startsWith("{"))
            return null;
        try {
            com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
            com.galvanix.openitemsdk.helpers.communication.DateDeserializer.Register(builder);
            com.galvanix.openitemsdk.helpers.communication.AccessEventContract event = builder.create()
                    .fromJson(barcode.trim(), com.galvanix.openitemsdk.helpers.communication.AccessEventContract.class);
            return event != null && !isNullOrEmpty(event._id()) ? event : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The person credential in a scanned or typed text: an SA ID number alone (ID book barcode or
     * typed), or an ID card barcode of "|"-separated fields (surname, names, ..., ID number, ...).
     * Null when the text holds no valid SA ID number.
     */
    public static com.galvanix.openitemsdk.helpers.CredentialBase GetCredential(String text) {
        if (isNullOrEmpty(text))
            return null;
        String[] parts = text.trim().split("\\|");
        for (int i = 0; i < parts.length; i++) {
            if (isValidSAID(parts[i])) {
                com.galvanix.openitemsdk.helpers.CredentialBase credential = new com.galvanix.openitemsdk.helpers.CredentialBase();
                credential.PersonIdentificationNumber = parts[i].trim();
                credential.DocumentType = parts.length > 1 ? "SAIDCard" : "SAID";
                if (parts.length > 2 && i >= 2)
                    credential.FullName = (parts[1].trim() + " " + parts[0].trim()).trim();
                return credential;
            }
        }
        return null;
    }
}
