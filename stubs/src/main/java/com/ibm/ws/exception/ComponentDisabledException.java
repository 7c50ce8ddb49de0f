/*
 * Stand-in for the application server's ComponentDisabledException (com.ibm.ws.exception), which can't be had
 * outside the server.
 */
package com.ibm.ws.exception;

/**
 * Thrown by a component that is not to run in this process (ComponentImpl.initialize).
 */
public class ComponentDisabledException extends Exception {

    public ComponentDisabledException(String message) {
        super(message);
    }
}
