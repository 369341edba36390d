/*
 * A checked exception whose message is the server's own text, ready to show.
 * DuplicateCheckinException narrows it to the already-checked-in case.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions;

/**
 * The server refused a visitor check-in; the message is the server's text.
 */
public class CheckinException extends Exception {
    public CheckinException(String message) {
        super(message);
    }
}
