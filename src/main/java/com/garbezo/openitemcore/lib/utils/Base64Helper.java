/*
 * Tells whether text is Base64 by decoding it with Android's Base64 and discarding the bytes; null
 * and any decode error give false.
 */
package com.garbezo.openitemcore.lib.utils;

import android.util.Base64;

public class Base64Helper {

    /**
     * True when the text decodes as Base64 (line breaks allowed).
     */
    public static boolean isValid(String text) {
        if (text == null) return false;
        try {
            Base64.decode(text, Base64.DEFAULT);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
