/*
 * Stand-in for the IBM ORB's thread-pool interface (com.ibm.CORBA.iiop.ThreadPool), which can't
 * be had outside the application server.
 */
package com.ibm.CORBA.iiop;

/**
 * Runs the ORB's work units: the ORB calls init once, then startWorkerThread for each request read.
 */
public interface ThreadPool {

    void init(ORB orb);

    void startWorkerThread(WorkUnit workUnit);
}
