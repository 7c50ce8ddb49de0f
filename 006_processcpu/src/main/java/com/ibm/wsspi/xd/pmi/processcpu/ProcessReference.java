package com.ibm.wsspi.xd.pmi.processcpu;

/**
 * Identifies a process whose usage is captured by ProcessCPUHelper.getProcessUsage,
 * with a user object that is stored in each usage captured from it.
 * 
 * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessCPUHelper#createProcessReference(Object)
 */
public class ProcessReference {
	final Object object;
	final int processId;

	public ProcessReference(int pid) {
		this(null, pid);
	}

	public ProcessReference(Object object, int pid) {
		this.object = object;
		this.processId = pid;
	}
}
