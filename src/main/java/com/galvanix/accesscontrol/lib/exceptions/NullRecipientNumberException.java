/*
 * A checked exception with a fixed message; ShareViaEmail returns it when the recipient is null or
 * empty.
 */
package com.galvanix.accesscontrol.lib.exceptions;

/**
 * There was no recipient number to send to.
 */
public class NullRecipientNumberException extends Exception {
    public NullRecipientNumberException() {
        super("There was no recipient number to send to.");
    }
}
