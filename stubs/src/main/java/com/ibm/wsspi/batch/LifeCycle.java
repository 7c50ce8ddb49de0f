/*
 * Stand-in for the batch runtime's job life-cycle SPI (com.ibm.wsspi.batch.LifeCycle), which
 * can't be had outside the server.
 */
package com.ibm.wsspi.batch;

/**
 * Told of each state change of a parallel job.
 */
public abstract class LifeCycle {

    public LifeCycle() {
    }

    public abstract void stateChanged(String parallelJob, int status);
}
