package com.ibm.wsspi.xd.pmi.processcpu;

import com.ibm.ws.xd.pmi.processcpu.Usage;

import java.io.Serializable;

/**
 * This class represents the usage data for a process.
 */

public class ProcessUsage extends Usage implements Serializable {
	private static final long serialVersionUID = 1L;

	protected ProcessUsage(long processUsageClock) {
		super(processUsageClock);
	}

    /**
     * @return process accumulative usage time. 
     * 
     * @see com.ibm.wsspi.xd.pmi.processcpu.ProcessUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.ProcessUsage)
     */
	public long getProcessClock() {
		return super.getUsageClock();
	}

    /**
     * Utilization is the usage change/total change from the base usage object,
     * for this process only. 
     * If the 2 usages were collected from different objects, it will throw 
     * an exception. If system clock change is less than system resolution value 0.0% will be returned.
     * 
	 * @param processUsage Base usage object that this usage will be measured from
	 * @return utilization percentage between the base & this usage, or 0 if within system resolution
	 * @throws IllegalArgumentException If the two usages were generated using different objects 
	 *    or if the values are too high such that the utilization results in a value greater than 2^63 
	 */
	public double getUtilization(ProcessUsage processUsage) {
		return super.getUtilization(processUsage);
	}
}
