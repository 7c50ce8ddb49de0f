/*
 * Simulates a parallel job manager step. createJobStep derives the parallel job name and logical
 * transaction id, asks the parameterizer SPI to split the job, and saves the name, id and returned
 * Parameters in the manager's internal context. processJobStep then reads those Parameters back
 * from the context, checks them and prints each subjob's properties, so createJobStep must run
 * first.
 */
package com.ibm.ws.tc;

import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContext;
import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContextMgr;
import com.ibm.ws.grid.spi.SPIManager;
import com.ibm.wsspi.batch.parallel.ParallelConstants;
import com.ibm.wsspi.batch.parallel.Parameterizer;
import com.ibm.wsspi.batch.parallel.Parameters;

import java.util.Properties;

public class TestParameterizer {

  public static void main(String[] args) {
    TestParameterizer parameterizer = new TestParameterizer();
    parameterizer.createJobStep();
    parameterizer.processJobStep();
  }

  public String getJobID(){
    return "foo:1:2";
  }

  public Properties getProperties(){
	Properties p = new Properties();
	p.put(ParallelConstants.LTXID_PROPERTY, "foo:1");
    return p;	
  }
    
  public void createJobStep(){
	String jobID = getJobID();

    // The top-level job id is everything before the last colon, so "foo:1:2" gives "foo:1"; an id
    // with no colon makes lastIndexOf return -1 and substring throws.
    String topLevelJobID = jobID.substring(0, jobID.lastIndexOf(':'));

    // Do not assume the parallel job manager step and the parallel job have the
    // same logical transaction ID...
    Properties props = getProperties();  
    
    String logicalTransactionID = props.getProperty(ParallelConstants.LTXID_PROPERTY);
    
    if(logicalTransactionID == null){
      // Fall back to the job ID when no logical transaction ID is provided.
      logicalTransactionID = jobID;
    }

    Parameterizer parameterizer =
      (Parameterizer) SPIManager.instance().getSPI(ParallelConstants.PARAMETERIZER_SPI);

    Parameters parameters = parameterizer.parameterize(topLevelJobID, logicalTransactionID, props);

    // Save off the parameterized information.
    ParallelJobManagerInternalContext parallelJobInternalContext =
      ParallelJobManagerInternalContextMgr.getContext();
    parallelJobInternalContext.setParallelJobName(topLevelJobID);
    parallelJobInternalContext.setLogicalTransactionID(logicalTransactionID);
    parallelJobInternalContext.setParameters(parameters);

  }

  public int processJobStep() {
	int rc = 0;

    ParallelJobManagerInternalContext internalCtx = ParallelJobManagerInternalContextMgr.getContext();
    Parameters params = internalCtx.getParameters(); 

    int subJobCount = params.getSubJobCount();
    Properties subJobProperties[] = params.getSubJobProperties();

    // A null Parameters or null property array fails before this check with a
    // NullPointerException; only a non-null array whose length disagrees with the count reaches
    // the RuntimeException.
    if(subJobCount != subJobProperties.length) {
      // Property array length does not match specified number of sub-jobs
      throw new RuntimeException("Parameterizer returned mismatched parameters"
          + ": subJobCount=" + subJobCount
          + ", subJobProperties.length=" + subJobProperties.length);
    }
    
    for (int i = 0; i < subJobProperties.length; i++) {
	Properties p = subJobProperties[i];
	// Null entries are skipped rather than printed; rc stays 0 because nothing in the loop changes
	// it.
	if(p != null){
		System.out.println("subjob " + i + ", properties= " + p );
	}
    }
    
  return rc;
  }

}
