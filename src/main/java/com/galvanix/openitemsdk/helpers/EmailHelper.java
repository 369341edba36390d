/*
 * Checks whether a string looks like one e-mail address.
 */
package com.galvanix.openitemsdk.helpers;

import java.util.regex.Pattern;

/**
 * E-mail address checks.
 */
public class EmailHelper {
    private static final Pattern EMAIL = Pattern.compile(
            "[A-Za-z0-9._%+'-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");

    /** True for a single address such as "jane.doe@example.co.za" (surrounding blanks ignored). */
    public static boolean validateEmail(String email) {
        // null gives false instead of throwing.
        return email != null && EMAIL.matcher(email.trim()).matches();
    }
}
