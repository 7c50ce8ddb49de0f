/*
 * Stand-in for the application server's ConfigurationError (com.ibm.ws.exception), which can't be had
 * outside the server.
 */
package com.ibm.ws.exception;

/**
 * Thrown by a component whose configuration is wrong (ComponentImpl.initialize).
 */
public class ConfigurationError extends Exception {
}
