/*
 * A checked exception carrying only a message; getMessage gives back exactly the text passed in.
 */
package com.galvanix.accesscontrol.modules.booking.repositories.exceptions;

/**
 * The server refused the member because the membership has expired; the message is the server's
 * text for the user.
 */
public class ExpiredUserException extends Exception {
    public ExpiredUserException(String message) {
        super(message);
    }
}
