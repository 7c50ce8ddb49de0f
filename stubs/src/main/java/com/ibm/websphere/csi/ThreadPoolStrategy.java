/*
 * Stand-in for the application server's thread-pool strategy (com.ibm.websphere.csi.ThreadPoolStrategy),
 * which can't be had outside the server.
 */
package com.ibm.websphere.csi;

import java.util.Properties;

import com.ibm.ws.util.ThreadPool;

/**
 * A strategy for running the ORB's work on the server's thread pool, named by the ORB property
 * com.ibm.websphere.threadpool.strategy.implementation.
 */
public interface ThreadPoolStrategy {

    void init(ThreadPool threadPool, Properties props, Object[] args);

    void cleanup();
}
