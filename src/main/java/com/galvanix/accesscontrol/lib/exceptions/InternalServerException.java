/*
 * A checked exception for server failures whose text is the caller's message.
 */
package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server failed (or answered nothing usable); the message names the failure.
 */
public class InternalServerException extends Exception {
    public InternalServerException(String message) {
        super(message);
    }
}
