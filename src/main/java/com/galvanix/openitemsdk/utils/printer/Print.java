/*
 * Collects the lines of a print as an ordered list of styled parts. Printers read the list through
 * getParts and decide how each style looks.
 */
package com.galvanix.openitemsdk.utils.printer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * What to print: header lines (printed large) and body text, in the order they were added.
 */
public class Print {
    public enum Style { HEADER, BODY }

    public static class Part {
        public final Style style;
        public final String text;

        Part(Style style, String text) {
            this.style = style;
            this.text = text;
        }
    }

    private final List<Part> parts = new ArrayList<>();

    public Print(Context context) {
    }

    public Print addHeader(String header) {
        // A null header becomes an empty line, so printers never see null text.
        parts.add(new Part(Style.HEADER, header == null ? "" : header));
        return this;
    }

    public Print addBody(String body) {
        parts.add(new Part(Style.BODY, body == null ? "" : body));
        return this;
    }

    public List<Part> getParts() {
        // Returns the live list, so parts added later also appear in it.
        return parts;
    }
}
