/*
 * Stand-in for the batch runtime's rollback request
 * (com.ibm.wsspi.batch.parallel.logicalTX.RollbackLogicalTXException), which can't be had outside
 * the server.
 */
package com.ibm.wsspi.batch.parallel.logicalTX;

/**
 * Thrown by an SPI to roll the parallel job's logical transaction back.
 */
public class RollbackLogicalTXException extends Exception {
    private static final long serialVersionUID = 1L;

    public RollbackLogicalTXException() {
    }
}
