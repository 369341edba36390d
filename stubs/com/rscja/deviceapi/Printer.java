// Stands in for the built-in thermal printer of the Chainway C75 handheld, reached through the
// device's SDK (not on Maven Central). It prints nothing: it keeps the text it was given.
package com.rscja.deviceapi;

import java.util.ArrayList;
import java.util.List;

public class Printer {
    private static Printer instance;
    private final List<String> printed = new ArrayList<>();
    private boolean open;

    public static synchronized Printer getInstance() {
        if (instance == null) instance = new Printer();
        return instance;
    }

    public synchronized boolean init() {
        open = true;
        return true;
    }

    public synchronized boolean free() {
        open = false;
        return true;
    }

    /** False when the printer was not initialised. */
    public synchronized boolean print(String text) {
        if (!open) return false;
        printed.add(text);
        return true;
    }

    /** Everything printed so far, in order. */
    public synchronized String getPrinted() {
        return String.join("", printed);
    }

    public synchronized void clear() {
        printed.clear();
    }
}
