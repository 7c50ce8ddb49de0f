/*
 * Stand-in for the batch runtime's internal subjob context manager
 * (com.ibm.ws.batch.parallel.context.SubJobInternalContextMgr), which can't be had outside the
 * server. The context it gives is the thread's job-step context.
 */
package com.ibm.ws.batch.parallel.context;

import com.ibm.websphere.batch.context.JobStepContext;
import com.ibm.websphere.batch.context.JobStepContextMgr;

/**
 * Gives the thread's subjob context.
 */
public class SubJobInternalContextMgr {

    /** The thread's subjob context; a new one becomes the thread's job-step context. */
    public static SubJobInternalContext getContext() {
        JobStepContext ctx = JobStepContextMgr.getContext();
        if (!(ctx instanceof SubJobInternalContext)) {
            ctx = new SubJobInternalContext();
            JobStepContextMgr.setContext(ctx);
        }
        return (SubJobInternalContext) ctx;
    }
}
