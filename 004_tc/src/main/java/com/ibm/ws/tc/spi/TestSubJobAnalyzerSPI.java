/*
 * A SubJobAnalyzer that only logs each callback and never throws the RollbackLogicalTXException it
 * declares, so callers never reach their rollback handling through it. getReturnCode reports 0 for
 * every job. The Externalizable overload also prints the data, and the int overload ignores the
 * return code.
 */
package com.ibm.ws.tc.spi;

import com.ibm.wsspi.batch.parallel.logicalTX.RollbackLogicalTXException;
import com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer;

import java.io.Externalizable;

public class TestSubJobAnalyzerSPI extends SubJobAnalyzer {

	public TestSubJobAnalyzerSPI() {
	  super();
	}

  /**
   * @see com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer#getReturnCode(java.lang.String, java.lang.String)
   */
  @Override
  public int getReturnCode(String jobID, String logicalTxId) throws RollbackLogicalTXException{
	// The same 0 is returned regardless of jobID or logicalTxId.
	int rc = 0;
	System.out.println("getReturnCode received control"); 
	return rc;
  }

  /**
   * @see com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer#analyze(java.lang.String, java.lang.String, java.lang.String, java.io.Externalizable)
   */
  @Override
  public void analyze(String jobID, String logicalTxId, String subJobId, Externalizable data) throws RollbackLogicalTXException {
    System.out.println("analyze subjob data received control"); 
	// This uses println(Object), so a null data argument prints "null" instead of failing.
	System.out.println(data);
  }

  /**
   * @see com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer#analyze(java.lang.String, java.lang.String, java.lang.String, int)
   */
  @Override
  public void analyze(String jobID, String logicalTxId, String subJobId, int rc) throws RollbackLogicalTXException {
    System.out.println("analyze rc received control"); 
  }

}
