/*
 * A checked exception whose message is the server's text, meant to be shown to the user as is.
 */
package com.galvanix.accesscontrol.lib.exceptions;

/**
 * The server refused with a message for the user; getMessage() is that message.
 */
public class ServerMessageException extends Exception {
    public ServerMessageException(String message) {
        super(message);
    }
}
