/*
 * Describes one step of a print job as two strings: a kind, normally one of the constants below,
 * and a free-text message.
 */
package com.galvanix.openitemsdk.lib.printer;

/**
 * One step of a print job: the kind of step (getEventMessage) and what happened (getMessage).
 */
public class PrintEvent {
    /**
     * The kinds posted in this code. Queued is posted on subscribe, Started before the print,
     * Completed or Failed after it, and Progress from inside the printers.
     */
    public static final String QUEUED = "Queued";
    public static final String STARTED = "Started";
    public static final String PROGRESS = "Progress";
    public static final String COMPLETED = "Completed";
    public static final String FAILED = "Failed";

    private final String eventMessage;
    private final String message;

    public PrintEvent(String eventMessage, String message) {
        this.eventMessage = eventMessage;
        this.message = message;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Used as the log line and trace entry, for example "Started: Printing on Chainway C75".
        return eventMessage + ": " + message;
    }
}
