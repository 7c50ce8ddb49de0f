/*
 * Runs one logical transaction through a Synchronization SPI from SPIManager in this order: begin,
 * beforeCompletion, rollBack on failure, then afterCompletion with ROLLBACK or COMMIT. initContext
 * must run first, because every step reads the logical transaction ID from the shared internal
 * context. doRollback sets a rolled-back flag on that context, and that flag decides which status
 * afterCompletion receives. The sub-job status checks return constants, so the beforeCompletion
 * branch is always taken.
 */
package com.ibm.ws.tc;

import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContext;
import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContextMgr;
import com.ibm.ws.grid.spi.SPIManager;
import com.ibm.wsspi.batch.parallel.ParallelConstants;
import com.ibm.wsspi.batch.parallel.logicalTX.RestartInstructions;
import com.ibm.wsspi.batch.parallel.logicalTX.RollbackLogicalTXException;
import com.ibm.wsspi.batch.parallel.logicalTX.Synchronization;

public class TestSynchronization {

  public static void main(String[] args) {
    TestSynchronization synch = new TestSynchronization();
	synch.initContext();
    synch.processJobStep();
  }

  private void initContext(){
	ParallelJobManagerInternalContext internalCtx = ParallelJobManagerInternalContextMgr.getContext();
	// The transaction ID "foo:1:2" set here is the one passed to every SPI call in processJobStep.
	internalCtx.setParallelJobName("foo:1");
	internalCtx.setLogicalTransactionID("foo:1:2");
  }
  
  private boolean allSubJobsEndedOrRestartable() {
	return true;
  }

  private boolean evenOneSubJobFailed() {
	return false;
  }

  private void cancelJobs() {
  }
	
  /**
   * Cancels the jobs and calls rollBack, then marks the context rolled back. It prints the sub-job
   * IDs for resubmission only when the rollback is restartable and the directive is SPECIFIED.
   * With RESTARTABLE or ALL, or when restartable is false, nothing is printed.
   */
  private void doRollback(ParallelJobManagerInternalContext internalCtx, Synchronization synchSPI, boolean restartable) {
	cancelJobs();
	RestartInstructions ris = synchSPI.rollBack(internalCtx.getLogicalTransactionID(), restartable);
	// This flag must be set before processJobStep checks it; without it afterCompletion would
	// report COMMIT after a rollback.
	internalCtx.setLogicalTranactionRolledBack(true);
	RestartInstructions.RestartDirective rd = ris.getRestartDirective();
	if  (restartable && rd != RestartInstructions.RestartDirective.RESTARTABLE && rd != RestartInstructions.RestartDirective.ALL) { 
		if (rd == RestartInstructions.RestartDirective.SPECIFIED) {
		  String[] stepArray = ris.getRestartSubJobIDs();
		  for (int i = 0; i<stepArray.length; i++){
		  //Resubmit the job for these step!  
		  System.out.println("Resubmit job: " +stepArray[i]);
		  }
		} 
	  }
  }
	
  
  
  /**
   * Execute the action.
   */
  public int processJobStep() {
	Synchronization synchSPI = 
      (Synchronization) SPIManager.instance().getSPI(ParallelConstants.SYNCHRONIZATION_SPI);
	ParallelJobManagerInternalContext internalCtx = ParallelJobManagerInternalContextMgr.getContext();
      
	synchSPI.begin(internalCtx.getLogicalTransactionID());

	// If all sub-jobs ended or are restartable, call before completion.
	if (allSubJobsEndedOrRestartable()){	
      try {
	    synchSPI.beforeCompletion(internalCtx.getLogicalTransactionID());
      } catch (RollbackLogicalTXException rse){
		// A veto from beforeCompletion counts as a restartable rollback, unlike the failed-sub-job
		// branch below.
		this.doRollback(internalCtx, synchSPI, Synchronization.TX_RESTARTABLE);
      } 
	} else if (evenOneSubJobFailed()) {
      doRollback(internalCtx, synchSPI, Synchronization.TX_NOT_RESTARTABLE);
	}

	if (internalCtx.getLogicalTranactionRolledBack()){
		synchSPI.afterCompletion(internalCtx.getLogicalTransactionID(), Synchronization.TXStatus.ROLLBACK);		  		
	} else {	    
		synchSPI.afterCompletion(internalCtx.getLogicalTransactionID(), Synchronization.TXStatus.COMMIT);
	}

	// Returns 0 whether the transaction committed or rolled back.
	int rc=0;
	return rc;
 
  }

}
