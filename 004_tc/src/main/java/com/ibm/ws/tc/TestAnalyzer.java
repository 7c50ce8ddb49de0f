/*
 * Drives a SubJobAnalyzer, looked up from SPIManager, through one sub-job's results: it passes the
 * sub-job's collected data, then the sub-job's return code, then asks for the overall return code.
 * Each step reads the parallel job name and the logical transaction ID from the
 * ParallelJobManagerInternalContext that its manager returns, so those values must be set before
 * main runs. If either analyze call throws RollbackLogicalTXException, the remaining analyze call
 * is skipped and initiateRollBackProcessing runs. destroyJobStep runs in the finally block in
 * every case.
 */
package com.ibm.ws.tc;

import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContext;
import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContextMgr;
import com.ibm.ws.grid.spi.SPIManager;
import com.ibm.ws.tc.spi.TestCollectorSPIExternalizable;
import com.ibm.wsspi.batch.parallel.ParallelConstants;
import com.ibm.wsspi.batch.parallel.logicalTX.RollbackLogicalTXException;
import com.ibm.wsspi.batch.parallel.status.SubJobAnalyzer;

import java.io.Externalizable;

public class TestAnalyzer {

  public static void main(String[] args) {
    TestAnalyzer analyzer = new TestAnalyzer();
	try {
	  // The Externalizable is created here with no payload set, and it is analyzed under sub-job
	  // ID "foo:1:2".
	  analyzer.doWhenCollectorExternalizableReceived("foo:1:2", new TestCollectorSPIExternalizable());
	  analyzer.doWhenSubJobEnds("foo:1:2", 0);
	} catch (RollbackLogicalTXException e) {
	  analyzer.initiateRollBackProcessing();
	} finally {
	  // destroyJobStep catches its own rollback exception, so main never rethrows one.
	  analyzer.destroyJobStep();
	}
  }
  
  public void initiateRollBackProcessing(){
  }

  private void doWhenCollectorExternalizableReceived(String subJobID, Externalizable ext) 
  	throws RollbackLogicalTXException
  {
	// The registered SPI is cast to SubJobAnalyzer, so an SPI of any other type fails here with
	// ClassCastException.
	SubJobAnalyzer analyzer = (SubJobAnalyzer) SPIManager.instance().getSPI(ParallelConstants.SUBJOB_ANALYZER_SPI);
	ParallelJobManagerInternalContext internalCtx = ParallelJobManagerInternalContextMgr.getContext();
	String jobID = internalCtx.getParallelJobName();
	String ltxID = internalCtx.getLogicalTransactionID();
	analyzer.analyze(jobID, ltxID, subJobID, ext);
  }
  private void doWhenSubJobEnds(String subJobID, int rc) 
  	throws RollbackLogicalTXException
  {
	SubJobAnalyzer analyzer = (SubJobAnalyzer) SPIManager.instance().getSPI(ParallelConstants.SUBJOB_ANALYZER_SPI);
	ParallelJobManagerInternalContext internalCtx = ParallelJobManagerInternalContextMgr.getContext();
	String jobID = internalCtx.getParallelJobName();
	String ltxID = internalCtx.getLogicalTransactionID();
	analyzer.analyze(jobID, ltxID, subJobID, rc);
  }

  /**
   * When getReturnCode throws, pjRC keeps its initial 0, so a rolled-back job step returns 0.
   */
  private int destroyJobStep() {
	SubJobAnalyzer analyzer = (SubJobAnalyzer) SPIManager.instance().getSPI(ParallelConstants.SUBJOB_ANALYZER_SPI);
	ParallelJobManagerInternalContext internalCtx = ParallelJobManagerInternalContextMgr.getContext();
	int pjRC=0;
	try {
	  pjRC = analyzer.getReturnCode(internalCtx.getParallelJobName(), internalCtx.getLogicalTransactionID());
	} catch (RollbackLogicalTXException e) {
	  this.initiateRollBackProcessing();
	}
	return pjRC;
  }
}
