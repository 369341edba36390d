/*
 * A checked exception with a fixed message; ShareViaEmail returns it for null or empty text.
 */
package com.galvanix.accesscontrol.lib.exceptions;

/**
 * There was no message to send.
 */
public class NullMessageException extends Exception {
    public NullMessageException() {
        super("There was no message to send.");
    }
}
