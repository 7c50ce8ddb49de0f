/*
 * Stand-in for the batch runtime's parallel job manager context manager
 * (com.ibm.wsspi.batch.parallel.context.ParallelJobManagerContextMgr), which can't be had outside
 * the server.
 */
package com.ibm.wsspi.batch.parallel.context;

import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContextMgr;

/**
 * Gives the thread's parallel job manager context.
 */
public class ParallelJobManagerContextMgr {

    /** The thread's parallel job manager context, created if the thread has none. */
    public static ParallelJobManagerContext getContext() {
        return ParallelJobManagerInternalContextMgr.getContext();
    }
}
