/*
 * Stand-in for the batch runtime's logical-transaction synchronization SPI
 * (com.ibm.wsspi.batch.parallel.logicalTX.Synchronization), which can't be had outside the server.
 */
package com.ibm.wsspi.batch.parallel.logicalTX;

/**
 * Called at the begin, completion and rollback of a parallel job's logical transaction.
 */
public abstract class Synchronization {
    /** rollBack argument: the subjobs may be restarted. */
    public static final boolean TX_RESTARTABLE = true;
    /** rollBack argument: the subjobs may not be restarted. */
    public static final boolean TX_NOT_RESTARTABLE = false;

    /** Outcome of a logical transaction. */
    public enum TXStatus { COMMIT, ROLLBACK }

    public Synchronization() {
    }

    public abstract void begin(String logicalTransactionID);

    public abstract void beforeCompletion(String logicalTransactionID) throws RollbackLogicalTXException;

    public abstract void afterCompletion(String logicalTransactionID, TXStatus status);

    public abstract RestartInstructions rollBack(String transactionID, boolean oneOrMoreSubJobsEndedAbnormally);
}
