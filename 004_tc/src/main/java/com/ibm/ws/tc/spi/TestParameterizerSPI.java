/*
 * A Parameterizer that ignores the job ID, transaction ID and properties it receives and always
 * requests two sub-jobs, each with its own Properties.
 */
package com.ibm.ws.tc.spi;

import com.ibm.wsspi.batch.parallel.Parameterizer;
import com.ibm.wsspi.batch.parallel.Parameters;

import java.util.Properties;

public class TestParameterizerSPI extends Parameterizer {

	public TestParameterizerSPI() {
		super();
		
	}

  /**
   * @see com.ibm.wsspi.batch.parallel.Parameterizer#parameterize(java.lang.String, java.lang.String, java.util.Properties)
   */
  @Override
  public Parameters parameterize(
	String jobID,
	String logicalTransactionID,
	Properties properties) {
		
	System.out.println("parameterizer received control"); 
	Parameters params = new Parameters();
	// The count matches the two-element array set below, one Properties per sub-job: index 0 maps
	// both keys to value1 and index 1 maps both keys to value2.
	params.setSubJobCount(2);
	
	Properties[] props = new Properties[2];
	props[0] = new Properties();
	props[0].setProperty("prop1", "value1");
	props[0].setProperty("prop2", "value1");
	props[1] = new Properties();
	props[1].setProperty("prop1", "value2");
	props[1].setProperty("prop2", "value2");

	params.setSubJobProperties(props);
	
	return params;
  }

}
