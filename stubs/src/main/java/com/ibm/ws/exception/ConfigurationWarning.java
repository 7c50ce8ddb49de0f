/*
 * Stand-in for the application server's ConfigurationWarning (com.ibm.ws.exception), which can't be had
 * outside the server.
 */
package com.ibm.ws.exception;

/**
 * Thrown by a component whose configuration is doubtful (ComponentImpl.initialize).
 */
public class ConfigurationWarning extends Exception {
}
