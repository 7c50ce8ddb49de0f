/*
 * Stand-in for the application server's platform helper factory
 * (com.ibm.ws.util.PlatformHelperFactory), which can't be had outside the server.
 */
package com.ibm.ws.util;

/**
 * Hands out the platform helper.
 */
public class PlatformHelperFactory {

    private static final PlatformHelper platformHelper = new PlatformHelper();

    public static PlatformHelper getPlatformHelper() {
        return platformHelper;
    }
}
