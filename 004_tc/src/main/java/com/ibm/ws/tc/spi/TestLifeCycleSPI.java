/*
 * A LifeCycle SPI that prints one message on each state change and ignores the job name and status
 * it is given.
 */
package com.ibm.ws.tc.spi;

import com.ibm.wsspi.batch.LifeCycle;

public class TestLifeCycleSPI extends LifeCycle {

	public TestLifeCycleSPI() {
	  super();
	}

  /**
   * @see com.ibm.wsspi.batch.LifeCycle#stateChanged(java.lang.String, int)
   */
  @Override
  public void stateChanged(String parallelJob, int status) {
	System.out.println("lifecycle received control"); 
  }

}
