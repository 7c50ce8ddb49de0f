/*
 * A Synchronization that logs each callback and vetoes every commit, because beforeCompletion
 * always throws. rollBack returns instructions with the RESTARTABLE directive and two sub-job IDs.
 * Traced through TestSynchronization.doRollback with restartable true, the RESTARTABLE directive
 * skips the resubmit loop, and afterCompletion then receives ROLLBACK.
 */
package com.ibm.ws.tc.spi;

import com.ibm.wsspi.batch.parallel.logicalTX.RestartInstructions;
import com.ibm.wsspi.batch.parallel.logicalTX.RollbackLogicalTXException;
import com.ibm.wsspi.batch.parallel.logicalTX.Synchronization;

public class TestSynchronizationSPIFailBeforeCompletion extends Synchronization {

	public TestSynchronizationSPIFailBeforeCompletion() {
	  super();
	}

  /**
   * @see com.ibm.wsspi.batch.parallel.logicalTX.Synchronization#afterCompletion(java.lang.String, com.ibm.wsspi.batch.parallel.logicalTX.Synchronization.TXStatus)
   */
  @Override
  public void afterCompletion(String logicalTransactionID, TXStatus status) {
	System.out.println("after completion received control"); 
  }

  /**
   * @see com.ibm.wsspi.batch.parallel.logicalTX.Synchronization#beforeCompletion(java.lang.String)
   */
  @Override
  public void beforeCompletion(String logicalTransactionID) throws RollbackLogicalTXException{
	  System.out.println("before completion received control"); 
	  // This is thrown unconditionally after the log line, so callers such as
	  // TestSynchronization.processJobStep always take their rollback path.
	  throw new RollbackLogicalTXException();
  }

  /**
   * @see com.ibm.wsspi.batch.parallel.logicalTX.Synchronization#begin(java.lang.String)
   */
  @Override
  public void begin(String logicalTransactionID) {
	  System.out.println("begin received control"); 
  }

  /**
   * @see com.ibm.wsspi.batch.parallel.logicalTX.Synchronization#rollBack(java.lang.String, boolean)
   */
  @Override
  public RestartInstructions rollBack(String transactionID,
		boolean oneOrMoreSubJobsEndedAbnormally) {
    System.out.println("rollback received control"); 
	RestartInstructions ris = new RestartInstructions();
	// Callers like TestSynchronization.doRollback read the sub-job list only for SPECIFIED, so the
	// two IDs set below go unused with this directive.
	ris.setRestartDirective(RestartInstructions.RestartDirective.RESTARTABLE);
	String[] stepArray = new String[2];
	stepArray[0] = "FOO:1:1";
	stepArray[1] = "FOO:1:2";
	ris.setRestartSubJobIDs(stepArray);
	return ris;
  }
}
