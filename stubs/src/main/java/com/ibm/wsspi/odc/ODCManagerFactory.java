/*
 * Stand-in for the server's on-demand configuration (ODC) service (com.ibm.wsspi.odc), which
 * can't be had: a manager that hands out its trees by name. The trees hold nothing here.
 */
package com.ibm.wsspi.odc;

/**
 * Hands out the process's ODC manager.
 */
public class ODCManagerFactory {
    private static final ODCManager manager = new ODCManager();

    public static ODCManager getManager() {
        return manager;
    }
}
