/*
 * Stand-in for the application server's RuntimeError (com.ibm.ws.exception), which can't be had
 * outside the server.
 */
package com.ibm.ws.exception;

/**
 * Thrown by a component that fails to start (ComponentImpl.start).
 */
public class RuntimeError extends Exception {
}
