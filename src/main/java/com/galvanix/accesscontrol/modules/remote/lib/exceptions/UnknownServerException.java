/*
 * Takes no arguments, so its message is always the fixed text set in the constructor.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * The server answered with a return code the remote does not know.
 */
public class UnknownServerException extends Exception {
    public UnknownServerException() {
        super("Unknown Server Response");
    }
}
