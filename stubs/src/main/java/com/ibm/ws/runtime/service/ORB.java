/*
 * Stand-in for the application server's ORB service (com.ibm.ws.runtime.service.ORB),
 * which can't be had outside the server.
 */
package com.ibm.ws.runtime.service;

import java.util.Properties;

/**
 * The server's ORB service.
 */
public interface ORB {

    /** The live properties the server's ORB is created from. */
    Properties getOrbProps();
}
