/*
 * Simulates a subjob step that stores the parallel job name and logical transaction id in the
 * subjob context during setup and later hands them to the subjob collector at a checkpoint. main
 * feeds fixed properties to the setup method and then runs the checkpoint method, so the two calls
 * share state only through the context managers and must run in that order.
 */
package com.ibm.ws.tc;

import com.ibm.websphere.batch.context.JobStepContextMgr;
import com.ibm.ws.batch.parallel.context.SubJobInternalContext;
import com.ibm.ws.batch.parallel.context.SubJobInternalContextMgr;
import com.ibm.ws.grid.spi.SPIManager;
import com.ibm.wsspi.batch.parallel.ParallelConstants;
import com.ibm.wsspi.batch.parallel.status.SubJobCollector;

import java.util.Properties;

public class TestCollector {

    public static void main(String[] args) {
		TestCollector collector = new TestCollector();
		Properties properties = new Properties();
		properties.setProperty(ParallelConstants.PARALLEL_JOBNAME_PROPERTY, "FOO");
		properties.setProperty(ParallelConstants.LTXID_PROPERTY, "FOO:1");
		collector.initializationAtSetSetup(properties);
		collector.actionAtCheckpoint();

    }

	//Somewhere in the setSetup part of the subjob step

	private void initializationAtSetSetup(Properties properties) {
	  String pjName = properties.getProperty(ParallelConstants.PARALLEL_JOBNAME_PROPERTY);
	  // Without a parallel job name only the plain job step context is initialized, and no name or
	  // transaction id is stored.
	  if (pjName != null) {
		SubJobInternalContext sjctx = SubJobInternalContextMgr.getContext();
		sjctx.setParallelJobName (pjName);
		sjctx.setLogicalTransactionID(properties.getProperty(ParallelConstants.LTXID_PROPERTY));
	  } else {
        JobStepContextMgr.initContext();
      }
	}

	//Somewhere in the finish part of a Step, execute an action at a checkpoint

	private void actionAtCheckpoint() {
      // The collector is called only when the current step context is a subjob context; the subjob
      // id passed is a fixed literal.
      if (JobStepContextMgr.getContext() instanceof SubJobInternalContext) {
		SubJobInternalContext sjctx = SubJobInternalContextMgr.getContext();
		SubJobCollector collector = (SubJobCollector) SPIManager.instance().getSPI(ParallelConstants.SUBJOB_COLLECTOR_SPI);
		collector.collect(sjctx.getParallelJobName(), sjctx.getLogicalTransactionID(), "foo:1:2");
	  }

	}

}
