/*
 * A checked exception for an unusable required app, with a caller-supplied message.
 */
package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The app needed for an action is missing or unusable.
 */
public class InvalidApplicationException extends Exception {
    public InvalidApplicationException(String message) {
        super(message);
    }
}
