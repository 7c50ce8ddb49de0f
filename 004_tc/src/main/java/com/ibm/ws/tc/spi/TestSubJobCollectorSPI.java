/*
 * A SubJobCollector that ignores the job, transaction and sub-job IDs and returns a new
 * TestCollectorSPIExternalizable with a fixed payload on each call. This is the kind of object a
 * SubJobAnalyzer receives through its Externalizable analyze method.
 */
package com.ibm.ws.tc.spi;

import com.ibm.wsspi.batch.parallel.status.SubJobCollector;

import java.io.Externalizable;

public class TestSubJobCollectorSPI extends SubJobCollector {

	public TestSubJobCollectorSPI() {
	  super();
	}

  /**
   * @see com.ibm.wsspi.batch.parallel.status.SubJobCollector#collect(java.lang.String, java.lang.String, java.lang.String)
   */
  @Override
  public Externalizable collect(String jobID, String logicalTxId, String subJobId) {		
	System.out.println("collect subjob data received control");	
	TestCollectorSPIExternalizable te = new TestCollectorSPIExternalizable();
	te.setPayload("collector foobar!");
	return te;
  }	
}
