/*
 * Stand-in for the application server's platform helper (com.ibm.ws.util.PlatformHelper),
 * which can't be had outside the server.
 */
package com.ibm.ws.util;

/**
 * Tells on which platform the server runs.
 */
public class PlatformHelper {

    /** Whether this JVM runs on z/OS. */
    public boolean isZOS() {
        return "z/OS".equalsIgnoreCase(System.getProperty("os.name"));
    }
}
