/*
 * Stand-in for the batch runtime's job-step context manager
 * (com.ibm.websphere.batch.context.JobStepContextMgr), which can't be had outside the server:
 * one current job-step context per thread.
 */
package com.ibm.websphere.batch.context;

/**
 * Holds the current job-step context of each thread.
 */
public class JobStepContextMgr {
    private static final ThreadLocal<JobStepContext> current = new ThreadLocal<JobStepContext>();

    /** The thread's job-step context, or null if it has none. */
    public static JobStepContext getContext() {
        return current.get();
    }

    /** Gives the thread a new plain job-step context. */
    public static void initContext() {
        current.set(new JobStepContext());
    }

    /** Makes ctx the thread's job-step context; null removes it. */
    public static void setContext(JobStepContext ctx) {
        if (ctx == null) {
            current.remove();
        } else {
            current.set(ctx);
        }
    }
}
