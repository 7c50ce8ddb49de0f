package com.ibm.wsspi.xd.pmi.processcpu;

/**
 * Identifies a thread whose usage is captured by ProcessCPUHelper.getThreadUsage,
 * from any thread, with a user object that is stored in each usage captured from it.
 * 
 * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessCPUHelper#createThreadReference(Object)
 */
public class ThreadReference extends ProcessReference {
	final long threadId;

	public ThreadReference(Object object, int pid, long tid) {
		super(object, pid);
		this.threadId = tid;
	}
}
