/*
 * Stand-in for the IBM ORB's work unit (com.ibm.CORBA.iiop.WorkUnit), which can't be had outside
 * the application server.
 */
package com.ibm.CORBA.iiop;

/**
 * One request the ORB has read from a connection, and the work of answering it.
 */
public interface WorkUnit {

    Message getMessage();

    /** Runs the request: dispatches it to its servant. */
    void doWork();
}
