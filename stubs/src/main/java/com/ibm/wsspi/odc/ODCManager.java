/*
 * Stand-in for the server's on-demand configuration (ODC) service: see ODCManagerFactory.
 */
package com.ibm.wsspi.odc;

import java.util.HashMap;
import java.util.Map;

/**
 * The process's ODC trees, by name.
 */
public class ODCManager {
    private final Map<String, ODCTree> trees = new HashMap<>();

    public synchronized ODCTree findTree(String name) throws ODCException {
        return trees.computeIfAbsent(name, ODCTree::new);
    }
}
