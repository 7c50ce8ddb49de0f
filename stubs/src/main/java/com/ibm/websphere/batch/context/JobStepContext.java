/*
 * Stand-in for the batch runtime's job-step context (com.ibm.websphere.batch.context.JobStepContext),
 * which can't be had outside the server.
 */
package com.ibm.websphere.batch.context;

/**
 * The context of the job step running on a thread.
 */
public class JobStepContext {

    public JobStepContext() {
    }
}
