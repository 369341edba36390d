/*
 * A checked exception, so callers must catch or declare it; getMessage returns the constructor's
 * text.
 */
package com.galvanix.accesscontrol.modules.booking.repositories.exceptions;

/**
 * The booking server refused a request; the message is the server's text.
 */
public class BookingException extends Exception {
    public BookingException(String message) {
        super(message);
    }
}
