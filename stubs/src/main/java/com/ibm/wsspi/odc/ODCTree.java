/*
 * Stand-in for the server's on-demand configuration (ODC) service: see ODCManagerFactory.
 */
package com.ibm.wsspi.odc;

/**
 * An ODC tree; its users also lock on it.
 */
public class ODCTree {
    private final String name;

    ODCTree(String name) {
        this.name = name;
    }

    public String toString() {
        return "ODCTree[" + name + "]";
    }
}
