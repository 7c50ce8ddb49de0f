/*
 * Stand-in for the batch runtime's parallel job manager context
 * (com.ibm.wsspi.batch.parallel.context.ParallelJobManagerContext), which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel.context;

import com.ibm.websphere.batch.context.JobStepContext;

/**
 * The job-step context of a parallel job manager step.
 */
public class ParallelJobManagerContext extends JobStepContext {
}
