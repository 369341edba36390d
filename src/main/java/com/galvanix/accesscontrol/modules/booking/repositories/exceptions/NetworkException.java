/*
 * Its message is always the same fixed text, since the constructor takes no arguments.
 */
package com.galvanix.accesscontrol.modules.booking.repositories.exceptions;

/**
 * The device has no network connection, so the request was not sent.
 */
public class NetworkException extends Exception {
    public NetworkException() {
        super("No network connection");
    }
}
