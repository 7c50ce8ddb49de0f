/*
 * Stand-in for the batch runtime's internal parallel job manager context manager
 * (com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContextMgr), which can't be had
 * outside the server. The context it gives is the thread's job-step context.
 */
package com.ibm.ws.batch.parallel.context;

import com.ibm.websphere.batch.context.JobStepContext;
import com.ibm.websphere.batch.context.JobStepContextMgr;

/**
 * Gives and removes the thread's parallel job manager context.
 */
public class ParallelJobManagerInternalContextMgr {

    /** The thread's parallel job manager context; a new one becomes the thread's job-step context. */
    public static ParallelJobManagerInternalContext getContext() {
        JobStepContext ctx = JobStepContextMgr.getContext();
        if (!(ctx instanceof ParallelJobManagerInternalContext)) {
            ctx = new ParallelJobManagerInternalContext();
            JobStepContextMgr.setContext(ctx);
        }
        return (ParallelJobManagerInternalContext) ctx;
    }

    /** Removes the thread's job-step context. */
    public static void removeContext() {
        JobStepContextMgr.setContext(null);
    }
}
