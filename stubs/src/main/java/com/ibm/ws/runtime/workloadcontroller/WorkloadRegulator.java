/*
 * Stand-in for the application server's workload regulator
 * (com.ibm.ws.runtime.workloadcontroller.WorkloadRegulator), which can't be had outside the server.
 */
package com.ibm.ws.runtime.workloadcontroller;

/**
 * Regulates a kind of work for the server's workload controller, which calls it when the
 * server quiesces and when it starts.
 */
public abstract class WorkloadRegulator {

    public abstract boolean quiesce();

    public abstract boolean quiesceComplete();

    public abstract boolean starting();

    public abstract boolean started();

    public abstract String getName();
}
