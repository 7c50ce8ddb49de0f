package com.ibm.wsspi.xd.pmi.processcpu;

import com.ibm.ws.xd.pmi.processcpu.ProcessCPU;

/**
 * Identifies the node, seen from the current process, whose usage is captured by
 * ProcessCPUHelper.getNodeUsage, with a user object that is stored in each usage captured from it.
 * 
 * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessCPUHelper#createNodeReference(Object)
 */
public class NodeReference extends ProcessReference {

	public NodeReference(Object object) {
		super(object, ProcessCPU.getInstance().getProcessId());
	}
}
