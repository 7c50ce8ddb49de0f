/*
 * Stand-in for the batch runtime's subjob analyzer SPI
 * (com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer), which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel.status;

import java.io.Externalizable;

import com.ibm.wsspi.batch.parallel.logicalTX.RollbackLogicalTXException;

/**
 * Analyzes the subjobs' collected data and return codes, and gives the parallel job's return code.
 */
public abstract class SubJobAnalyzer {

    public SubJobAnalyzer() {
    }

    public abstract int getReturnCode(String jobID, String logicalTxId) throws RollbackLogicalTXException;

    public abstract void analyze(String jobID, String logicalTxId, String subJobId, Externalizable data)
            throws RollbackLogicalTXException;

    public abstract void analyze(String jobID, String logicalTxId, String subJobId, int rc)
            throws RollbackLogicalTXException;
}
