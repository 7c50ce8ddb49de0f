/*
 * Stand-in for the batch runtime's internal parallel job manager context
 * (com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContext), which can't be had outside
 * the server. It is the public ParallelJobManagerContext too.
 */
package com.ibm.ws.batch.parallel.context;

import com.ibm.wsspi.batch.parallel.Parameters;
import com.ibm.wsspi.batch.parallel.context.ParallelJobManagerContext;

/**
 * What the parallel job manager step keeps of its parallel job.
 */
public class ParallelJobManagerInternalContext extends ParallelJobManagerContext {
    private String parallelJobName;
    private String logicalTransactionID;
    private Parameters parameters;
    private boolean logicalTranactionRolledBack;

    public String getParallelJobName() {
        return parallelJobName;
    }

    public void setParallelJobName(String parallelJobName) {
        this.parallelJobName = parallelJobName;
    }

    public String getLogicalTransactionID() {
        return logicalTransactionID;
    }

    public void setLogicalTransactionID(String logicalTransactionID) {
        this.logicalTransactionID = logicalTransactionID;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    public boolean getLogicalTranactionRolledBack() {
        return logicalTranactionRolledBack;
    }

    public void setLogicalTranactionRolledBack(boolean rolledBack) {
        this.logicalTranactionRolledBack = rolledBack;
    }
}
