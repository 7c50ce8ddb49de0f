/*
 * Stand-in for the batch runtime's subjob context (com.ibm.wsspi.batch.parallel.context.SubJobContext),
 * which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel.context;

import com.ibm.websphere.batch.context.JobStepContext;

/**
 * The job-step context of a subjob step.
 */
public class SubJobContext extends JobStepContext {
}
