/*
 * Prints the contexts that each manager returns, first in the top-level job setup and then in the
 * sub-job setup. The first JobStepContextMgr call discards its result and only initializes that
 * context before the parallel job manager contexts are read. Removing the parallel job manager
 * internal context between the two phases lets the job step context printed in each phase be
 * compared.
 */
package com.ibm.ws.tc.spi;

import com.ibm.websphere.batch.context.JobStepContext;
import com.ibm.websphere.batch.context.JobStepContextMgr;
import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContext;
import com.ibm.ws.batch.parallel.context.ParallelJobManagerInternalContextMgr;
import com.ibm.ws.batch.parallel.context.SubJobInternalContext;
import com.ibm.ws.batch.parallel.context.SubJobInternalContextMgr;
import com.ibm.wsspi.batch.parallel.context.ParallelJobManagerContext;
import com.ibm.wsspi.batch.parallel.context.ParallelJobManagerContextMgr;
import com.ibm.wsspi.batch.parallel.context.SubJobContext;
import com.ibm.wsspi.batch.parallel.context.SubJobContextMgr;

public class TestContextSPI {

  public static void main(String[] args) {
    
    //init and get for top level job
	JobStepContextMgr.getContext();
    ParallelJobManagerInternalContext ctx = ParallelJobManagerInternalContextMgr.getContext();
    ParallelJobManagerContext pjmcontext = ParallelJobManagerContextMgr.getContext();
    JobStepContext context = JobStepContextMgr.getContext();

	System.out.println("pjmctx=" + pjmcontext);
	System.out.println("pjmictx=" + ctx);
	System.out.println("jsmctx=" + context);
    	
	//remove 
    ParallelJobManagerInternalContextMgr.removeContext();
	
	//init and get for sub job
	SubJobInternalContext sjctx = SubJobInternalContextMgr.getContext();
	SubJobContext sjcontext = SubJobContextMgr.getContext();
    // This is read after the parallel job manager internal context was removed and the sub-job
    // contexts were obtained, so it can be compared with the jsmctx line printed earlier.
    JobStepContext sjcontext2 = JobStepContextMgr.getContext();

	System.out.println("sjictx=" + sjctx);
	System.out.println("sjctx=" + sjcontext);
	System.out.println("jsmctx=" + sjcontext2);
	
  }


}
