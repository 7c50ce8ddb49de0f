package com.ibm.wsspi.xd.pmi.processcpu;

import com.ibm.ws.xd.pmi.processcpu.Usage;

import java.io.Serializable;

/**
 * This class represents the usage data for a thread.
 */

public class ThreadUsage extends Usage implements Serializable {
	private static final long serialVersionUID = 1L;

	protected ThreadUsage(long threadUsageClock) {
		super(threadUsageClock);
	}
	
	/**
     * Returns the processor count.
     * The processor count is the total number of processors available to 
     * the JVM based on the active processor count which resolves to:
     * <ul>
     * <li>AIX: number of logical processors as returned by the SMT, Hyperthreading mode of the JVM</li>
     * <li>Linux: number of logical processors</li>
     * <li>Windows: lesser of number of logical processors based on the JVM affinity mask and number of logical processors exported from the OS</li>
     * <li>Other Intel and AMD: number of logical processors</li>
     * </ul>
	 * <p>
     * The processor count can be used to evaluate utilization. For example, for 4-processor
	 * AIX system, 340% utilization means 340/4 = 85% usage
	 * where total of each process utilization is 340 (vs 100% for each physical processor).
	 * It can also be used to convert to utilization value to usage amount/time.
	 * 
	 * @return processor count
	 */
	public int getProcessorCount() {
		return super.getProcessorCount();
	}

    /**
     * @return system clock when this usage was captured
     *
     * @see com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage)
     */
	public long getSystemClock() {
		return super.getSystemClock();
	}

    /**
     * @return thread accumulative usage time. 
     * 
     * @see com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage#getUtilization(com.ibm.wsspi.xd.pmi.processcpu.ThreadUsage)
     */
	public long getThreadClock() {
		return super.getUsageClock();
	}

    /**
     * @return user object set in the thread reference
     * 
     * @see com.ibm.wsspi.xd.pmi.processcpu.ThreadReference
     */
	public Object getUserObject() {
		return super.getUserObject();
	}

	
    /**
     * Utilization is the usage change/total change from the base usage object.
     * Total system change is from system clock.
     * Usage change is from the usage clock of each object. 
     * baseUsage should be the previous usage, but thisUsage does not 
     * need to be the latest usage.
     * <p> 
     * If the 2 usages were collected from different objects, it will throw 
     * an exception.
     * <p> 
     * If system clock change is less than system resolution value 0.0% will be returned.
     * <p>
     * Utilization percentage is a double value between 0.0% and 100%.
     * However, it is actually returned as a multiplied factor (like 100xx%) when the total  
     * utilization is higher than 100%. Some implementations (like Windows) do not treat
     * kernel operation as usage time (while AIX and Linux do) so getting 100% utilization 
     * is achievable on Windows.  
     * <p>
     * Thread utilization percentage is returned only for that thread only. 
     * Other threads and process utilization will not be included and reported. 
     * If collecting usage objects for multiple threads, the total usages do not
     * necessarily have to add up to the total utilization percentage.
     * <p>
     * The returned percentage value can be multiplied to the total system clock difference to
     * to estimate the usage amount/time. 
     * The system ticks will be the same as in the usage time because the system clock is 
     * directly used to get both usage amount and utilization percentage.
     * <p>
	 * @param threadUsage Base usage object that this usage will be measured from
     * 
	 * @return utilization percentage between the base & this usage, or 0 if within system resolution
	 * @throws IllegalArgumentException If the two usages were generated using different objects 
	 *    or if the values are too high such that the utilization results in a value greater than 2^63 
	 */
	public double getUtilization(ThreadUsage threadUsage) {
		return super.getUtilization(threadUsage);
	}
}
