/*
 * Stand-in for the server's on-demand configuration (ODC) service: see ODCManagerFactory.
 */
package com.ibm.wsspi.odc;

/**
 * A failure of the ODC service.
 */
public class ODCException extends Exception {
    private static final long serialVersionUID = 1L;
}
