/*
 * Its message is always the fixed text Invalid Remote.
 */
package com.galvanix.accesscontrol.modules.remote.lib.exceptions;

/**
 * A contract or remote type that no trigger strategy can serve.
 */
public class InvalidRemoteException extends Exception {
    public InvalidRemoteException() {
        super("Invalid Remote");
    }
}
