/*
 * Stand-in for the extension's switch (com.ibm.ws.xd.util.XD), which the application server
 * sets and which can't be had outside it.
 */
package com.ibm.ws.xd.util;

/**
 * Whether the extension is enabled in this server process (it is unless the host says not).
 */
public class XD {

    private static volatile boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }
}
