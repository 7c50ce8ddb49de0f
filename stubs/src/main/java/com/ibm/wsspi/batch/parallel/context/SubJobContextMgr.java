/*
 * Stand-in for the batch runtime's subjob context manager
 * (com.ibm.wsspi.batch.parallel.context.SubJobContextMgr), which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel.context;

import com.ibm.ws.batch.parallel.context.SubJobInternalContextMgr;

/**
 * Gives the thread's subjob context.
 */
public class SubJobContextMgr {

    /** The thread's subjob context, created if the thread has none. */
    public static SubJobContext getContext() {
        return SubJobInternalContextMgr.getContext();
    }
}
