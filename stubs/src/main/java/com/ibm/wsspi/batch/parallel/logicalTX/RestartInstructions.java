/*
 * Stand-in for the batch runtime's restart instructions
 * (com.ibm.wsspi.batch.parallel.logicalTX.RestartInstructions), which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel.logicalTX;

import java.util.Arrays;

/**
 * What a Synchronization's rollBack returns: which subjobs to restart.
 */
public class RestartInstructions {

    /** Which subjobs to restart. */
    public enum RestartDirective { RESTARTABLE, ALL, SPECIFIED }

    private RestartDirective restartDirective;
    private String[] restartSubJobIDs;

    public RestartInstructions() {
    }

    public RestartDirective getRestartDirective() {
        return restartDirective;
    }

    public void setRestartDirective(RestartDirective restartDirective) {
        this.restartDirective = restartDirective;
    }

    public String[] getRestartSubJobIDs() {
        return restartSubJobIDs;
    }

    public void setRestartSubJobIDs(String[] restartSubJobIDs) {
        this.restartSubJobIDs = restartSubJobIDs;
    }

    public String toString() {
        return "RestartInstructions[directive=" + restartDirective
                + ", subJobIDs=" + Arrays.toString(restartSubJobIDs) + "]";
    }
}
