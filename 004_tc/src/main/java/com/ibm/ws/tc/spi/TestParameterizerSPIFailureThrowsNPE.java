package com.ibm.ws.tc.spi;

import com.ibm.wsspi.batch.parallel.Parameterizer;
import com.ibm.wsspi.batch.parallel.Parameters;

import java.util.Properties;

public class TestParameterizerSPIFailureThrowsNPE extends Parameterizer {

	public TestParameterizerSPIFailureThrowsNPE() {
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
		// fail is never set, so this throws a NullPointerException
		fail.length();
		return null;
  }
  private static String fail = null;

}
