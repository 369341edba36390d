/*
 * Treats a null string and a string of length 0 alike; whitespace counts as text.
 */
package com.garbezo.rosetta.lib.utils;

public class StringHelper {

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
