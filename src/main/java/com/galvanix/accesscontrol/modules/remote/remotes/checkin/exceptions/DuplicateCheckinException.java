/*
 * Lets callers catch the already-checked-in case apart from other refusals, or catch both as
 * CheckinException.
 */
package com.galvanix.accesscontrol.modules.remote.remotes.checkin.exceptions;

/**
 * The visitor was already checked in.
 */
public class DuplicateCheckinException extends CheckinException {
    public DuplicateCheckinException(String message) {
        super(message);
    }
}
