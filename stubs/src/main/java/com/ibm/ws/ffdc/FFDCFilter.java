/*
 * Stand-in for the application server's first-failure data capture (com.ibm.ws.ffdc.FFDCFilter),
 * which can't be had outside the server: it reports the exception, where it was caught and
 * the probe id on stderr.
 */
package com.ibm.ws.ffdc;

/**
 * First-failure data capture: records an exception caught by the server's code.
 */
public class FFDCFilter {

    public static void processException(Throwable th, String sourceId, String probeId) {
        processException(th, sourceId, probeId, null);
    }

    public static void processException(Throwable th, String sourceId, String probeId, Object callerThis) {
        System.err.println("FFDC " + sourceId + " probe " + probeId
                + (callerThis == null ? "" : " in " + callerThis.getClass().getName()) + ": " + th);
    }
}
