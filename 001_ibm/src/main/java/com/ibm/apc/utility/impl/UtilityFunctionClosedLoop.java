/*
 * Closed-loop response-time model of a fixed client population with think time, a response-time
 * goal, a per-client factor alpha and a service time. Utility rises with allocation but is capped
 * at the share of the goal left after service time. getAllocation is the inverse under the same
 * cap, and getDemandFactor exposes the client population to the value function.
 */
package com.ibm.apc.utility.impl;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

public class UtilityFunctionClosedLoop implements UtilityFunction {
    private static final long serialVersionUID = 349857398759274L;
    
    /**
     * clientPop and thinkTime are changed only by adjustSettings; the other parameters stay fixed.
     */
    int clientPop;
    float thinkTime;
    
    final float rtGoal;
    final float alpha;
    final float serviceTime;
    
    public UtilityFunctionClosedLoop(float throughput, float thinkTime, float rtGoal, float alpha, float tranCPUFrac) {
    	this.thinkTime = thinkTime;
    	this.rtGoal = rtGoal;
    	this.alpha = alpha;
    	
    	// Service time is the part of the goal not spent on CPU; goal 1 with CPU fraction 0.5
    	// gives 0.5.
    	serviceTime = (1-tranCPUFrac) * rtGoal;
    	
    	// Throughput 10, think time 2, service 0.5, alpha 1 gives floor(25), so 25 clients.
    	clientPop = (int)Math.floor(throughput * (thinkTime + serviceTime) / alpha);
	}

    /** Create a utility function directly from a client population */
    public UtilityFunctionClosedLoop(int clientPop, float thinkTime, float rtGoal, float alpha, float serviceTime) {
    	this.clientPop = clientPop;
    	this.thinkTime = thinkTime;
    	this.rtGoal = rtGoal;
    	this.alpha = alpha;
    	this.serviceTime = serviceTime;
    }
    
    public void adjustSettings(float extantDemand) {
        // Rounds the population up, then recomputes think time from the new population so that
        // clientPop times alpha over (think plus service) equals extantDemand; demand 9 with think
        // 2, service 0.5 and alpha 1 gives 23 clients and think time about 2.056.
        clientPop = (int)Math.ceil(extantDemand*(thinkTime + serviceTime)/alpha);
        thinkTime = (clientPop*alpha/extantDemand) - serviceTime;
    }
    
	public float getUtility(final float allocation) {
		// With 25 clients, think 2, goal 1, service 0.5 and alpha 1, allocation 10 gives 1 plus 2
		// minus 2.5, which is 0.5, equal to the cap.
		return Math.min(1 + thinkTime/rtGoal - clientPop*alpha/(rtGoal*allocation), (rtGoal - serviceTime)/rtGoal);	//TODO: Better do without the min clause if possible
	}

	public float getAllocation(final float utility) {
		// The second term is the allocation that already reaches the cap; with the same values
		// utility 1 yields min(12.5, 10), so 10.
		return Math.min( clientPop*alpha/(thinkTime + (1-utility)*rtGoal), clientPop*alpha/(thinkTime + serviceTime) );
	}

	public float getMaxAllocation() {
		return getAllocation(1.0f);
	}

	public float getAllocationDerivative(final float utility) {
		// Above the utility reachable at maximum allocation, no allocation suffices, so the
		// derivative is positive infinity.
		return getUtility(getAllocation(1.0f)) >= utility ? (float)(clientPop*alpha*rtGoal / Math.pow(thinkTime + rtGoal*(1-utility),2)) : Float.POSITIVE_INFINITY;
	}
	
    public float getDemandFactor() {
    	return clientPop;
    }

	@Override
	public String toString() {
		return "{UtilityFunctionClosedLoop" +
				" clientPop=" + clientPop + ", " +
				"rtGoal=" + rtGoal + ", " +
				"alpha=" + alpha + ", " +
				"thinkTime=" + thinkTime + ", " +
				"serviceTime=" + serviceTime + "}";
					
    }

    public String verboseToString() {
    	return toString();
    }
}
