package com.ibm.wsspi.xd.pmi.processcpu;

/**
 * Obtain node clock information.
 */
public class NodeClocks {
	  
    /**
     * Usage clock is cumulative node usage time. 
     * Include idle clock in this field so that the usage clock is consistent
     * with the usage clocks from other processes within the same node. 
     * Therefore, if the user does not need to know the idle clock, they can simply 
     * treat it as usage clock.
     */
	private long nodeUsageClock;

    /**
     * Idle clock is cumulative node idle time.
     */
	private long nodeIdleClock;

    /**
     * System clock is cumulative system elapsed time.
     */
	private long nodeSystemClock;
	
	
	/**
	 * Creates the node clocks.
	 * @param nodeUsageClock
	 * @param nodeIdleClock
	 * @param nodeSystemClock
	 */
	public NodeClocks(long nodeUsageClock, long nodeIdleClock, long nodeSystemClock) {
		this.nodeUsageClock = nodeUsageClock;
		this.nodeIdleClock = nodeIdleClock;
		this.nodeSystemClock = nodeSystemClock;
	}
	
    /**
     * Returns cumulative node usage time. 
     * 
     * Include idle clock in this field so that the usage clock is consistent
     * with the usage clocks from other processes within the same node. 
     * Therefore, if the user does not need to know the idle clock, they can simply 
     * treat it as usage clock.
     *
     * @return nodeUsageClock
     */
	public long getNodeUsageClock() {
		return nodeUsageClock;
	}

    /**
     * Returns cumulative node idle time.
     *
     * @return nodeIdleClock
     */
	public long getNodeIdleClock() {
		return nodeIdleClock;
	}

    /**
     * Returns cumulative system elapsed time.
     * @return nodeSystemClock
     */
	public long getNodeSystemClock() {
		return nodeSystemClock;
	}
}
