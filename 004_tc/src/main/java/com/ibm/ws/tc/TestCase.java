/*
 * Exercises the parallel-job SPIs in turn from a standalone main, looking up each one from the
 * SPIManager singleton by its ParallelConstants key, casting it to its interface and calling it
 * with fixed literal arguments. The synchronization calls run begin, beforeCompletion,
 * afterCompletion and rollBack on one transaction id, and the collector and analyzer calls reuse
 * that id. Any exception stops the remaining steps and is printed.
 */
package com.ibm.ws.tc;

import com.ibm.ws.grid.spi.SPIManager;
import com.ibm.wsspi.batch.LifeCycle;
import com.ibm.wsspi.batch.parallel.ParallelConstants;
import com.ibm.wsspi.batch.parallel.Parameterizer;
import com.ibm.wsspi.batch.parallel.logicalTX.RestartInstructions;
import com.ibm.wsspi.batch.parallel.logicalTX.Synchronization;
import com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer;
import com.ibm.wsspi.batch.parallel.status.SubJobCollector;

import java.io.Externalizable;
import java.util.Properties;

public class TestCase {


    public static void main(String[] args) {
		try {
		  SPIManager spiManager = SPIManager.instance();

		  Parameterizer parameterizer = (Parameterizer) spiManager.getSPI(ParallelConstants.PARAMETERIZER_SPI);
	  	  parameterizer.parameterize("ljob","ltx", new Properties());

		  LifeCycle lifeCycle = (LifeCycle) spiManager.getSPI(ParallelConstants.LIFECYCLE_SPI);
		  lifeCycle.stateChanged("foo", 1);
		  
		  Synchronization synch = (Synchronization) spiManager.getSPI(ParallelConstants.SYNCHRONIZATION_SPI);	  	
		  synch.begin("txid");
		  synch.beforeCompletion("txid");
		  synch.afterCompletion("txid", Synchronization.TXStatus.ROLLBACK);		  
		  RestartInstructions ri = synch.rollBack("txid", true);

		  System.out.println(ri);
		  
		  SubJobCollector coll = (SubJobCollector) spiManager.getSPI(ParallelConstants.SUBJOB_COLLECTOR_SPI);
		  Externalizable x = coll.collect("foo", "txid", "subfoo");

		  System.out.println("collected: " + x);
		  
		  SubJobAnalyzer analyzer = (SubJobAnalyzer) spiManager.getSPI(ParallelConstants.SUBJOB_ANALYZER_SPI);
		  // The analyzer gets both kinds of result for the same subjob: the null argument selects
		  // the Externalizable overload and the 0 literal selects the int overload, before the
		  // overall return code is asked for.
		  analyzer.analyze("foo", "txid", "subfoo", null);
		  analyzer.analyze("foo", "txid", "subfoo", 0);
		  int rc = analyzer.getReturnCode("foo", "txid");
		  System.out.println("parallel job rc=" + rc);
		  } catch (Exception e) {
			e.printStackTrace();
		  }

    }

}
