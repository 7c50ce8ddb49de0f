/*
 * Stand-in for the application server's RuntimeWarning (com.ibm.ws.exception), which can't be had
 * outside the server.
 */
package com.ibm.ws.exception;

/**
 * Thrown by a component that could not start fully (ComponentImpl.start).
 */
public class RuntimeWarning extends Exception {

    public RuntimeWarning(String message) {
        super(message);
    }
}
