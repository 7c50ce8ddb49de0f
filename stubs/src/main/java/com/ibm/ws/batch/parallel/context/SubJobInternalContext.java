/*
 * Stand-in for the batch runtime's internal subjob context
 * (com.ibm.ws.batch.parallel.context.SubJobInternalContext), which can't be had outside the server.
 * It is the public SubJobContext too.
 */
package com.ibm.ws.batch.parallel.context;

import com.ibm.wsspi.batch.parallel.context.SubJobContext;

/**
 * What a subjob step keeps of its parallel job.
 */
public class SubJobInternalContext extends SubJobContext {
    private String parallelJobName;
    private String logicalTransactionID;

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
}
