package com.ibm.wsspi.xd.pmi.processcpu;

import com.ibm.ws.xd.pmi.processcpu.Usage;

import java.io.Serializable;

/**
 * This class represents the usage data for a select group of processes
 * within the same node.
 */

public class NodeUsage extends Usage implements Serializable {
	private static final long serialVersionUID = 1L;

	public NodeUsage(NodeClocks nodeClocks) {
		super(nodeClocks.getNodeSystemClock(), nodeClocks.getNodeUsageClock());
	}
	
    /**
     * Returns the processor count.
     * The processor count is the total number of processors available to 
     * the JVM based on the active processor count which resolves to:
     * <ul>
     * <li>AIX: number of logical processors</li>
     * <li>Linux: number of logical processors</li>
     * <li>Windows: lesser of number of logical processors based on the JVM affinity mask and number of logical processors exported from the OS</li>
     * <li>Other Intel and AMD: number of logical processors</li>
     * </ul>
     * <p>
     * The processor count can be used to evaluate utilization. For example, for 4-processor
     * AIX system, 340% utilization means 340/4 = 85% usage
     * where total of each process utilization is 340 (vs 100% for each physical processor)
     * as calculated from 2 usage objects and system clock from the latest usage object. 
     * It can also be used to convert from utilization value to usage amount/time.
     * <p>
     * @see com.ibm.wsspi.xd.pmi.processcpu.NodeUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.NodeUsage)
     * 
     * @return processor count
     */
	public int getProcessorCount() {
		return super.getProcessorCount();
	}

    /**
     * @return system clock for when this usage was captured
     * 
     * @see com.ibm.wsspi.xd.pmi.processcpu.NodeUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.NodeUsage)
     */
	public long getSystemClock() {
		return super.getSystemClock();
	}

    /**
     * @return accumulative node usage time. 
     * 
     * @see com.ibm.wsspi.xd.pmi.processcpu.NodeUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.NodeUsage)
     */
	public long getProcessClock() {
		return super.getUsageClock();
	}

    /**
     * @return user object set in the node reference
     */
	public Object getUserObject() {
		return super.getUserObject();
	}

	
    /**
     * Utilization is the usage change/total change from the base usage object.
     * Usages from 2 different time can be passed in and utilization 
     * is calculated from those 2 points.
     * Total system change is from system clock.
     * Usage change is from the usage clock of node usage of each object. 
     * baseUsage should be the previous usage, but thisUsage does not 
     * need to be the latestUsage.
     * <p> 
     * If the 2 usages were collected from different objects, it will throw 
     * an IllegalArgumentException exception.
     * <p> 
     * If system clock change is less than system resolution value,
     * a 0.0% value will be returned instead of throwing an exception.
	 * <p>
     * Utilization percentage is a double value between 0.0% and 100%.
     * However, it is actually returned as a multiplied factor (like 100xx%) when the total  
     * utilization is higher than 100%. Some implementations (like Windows) do not treat
     * kernel operation as usage time (while AIX and Linux do) so getting 100% utilization 
     * is achievable on Windows.  
     * <p>
     * The utilization percentage is the total utilization for the entire node. 
     * This means the combined total process usage for all the processes running 
     * within the same node will be reported. 
     * Therefore any two callers running within the same node, 
     * even if the object for both usages are different,
     * will get the same returning utilization value. 
     * If 2 processes are calling this API within the same node and 
     * ProcessUsage is primarily used, a NodeUsage object cannot be captured
     * at the same time. The reason is that the utilization value
     * from one process will include the other process usage data and will 
     * not match the utilization that the other process will receive. Therefore,
     * the captured usage should be a cascade chain, as follows:
     * NodeUsage1 -- ProcessUsage1 -- ProcessUsage2 -- ProcessUsage3 -- NodeUsage2
     * and the utilization should only be calculated as Utilization(NodeUsage1, NodeUsage2) 
     * and Utilization(ProcessUsage1, ProcessUsage2) etc.
     * The alternative is to have multiple NodeUsage objects (one for each caller)
     * and make sure there are no other process usage data captured for the same process 
     * between NodeUsage objects.  
	 * <p>
     * Note: When the utilization is returned as a multiplied factor, 
     * the processor count is available from the node px. 
     * The total node utilization will be estimated as:
     * NodeUtilization/NodeProcessorCount%
     * The total process utilization within a node can be estimated as:
     * ProcessUtilization/NodePrcessorCount% (where both are calculated on the same object).
	 *
	 * @return utilization percentage between the base & this usage, or 0 if within system resolution
	 * @param nodeUsage Base usage object that this usage will be measured from
	 * @throws IllegalArgumentException If the two usages were generated using different objects or if the values are too high such that the utilization results in a value greater than 2^63 
	 */
	public double getUtilization(NodeUsage nodeUsage) {
		return super.getUtilization(nodeUsage);
	}
}
