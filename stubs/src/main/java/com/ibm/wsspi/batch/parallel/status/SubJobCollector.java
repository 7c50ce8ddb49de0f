/*
 * Stand-in for the batch runtime's subjob collector SPI
 * (com.ibm.wsspi.batch.parallel.status.SubJobCollector), which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel.status;

import java.io.Externalizable;

/**
 * Collects a subjob's data at a checkpoint, for the parallel job manager's SubJobAnalyzer.
 */
public abstract class SubJobCollector {

    public SubJobCollector() {
    }

    public abstract Externalizable collect(String jobID, String logicalTxId, String subJobId);
}
