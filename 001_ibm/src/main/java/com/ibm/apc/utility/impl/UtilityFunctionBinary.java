/*
 * A step utility function. Any allocation below the demand gets a fixed low utility raised by the
 * priority, and any allocation at or above the demand gets utility 1. getAllocation inverts this
 * step, and getMaxAllocation asks it for the allocation at utility 1, which is the demand.
 */
package com.ibm.apc.utility.impl;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

public class UtilityFunctionBinary implements UtilityFunction {

    private static final long serialVersionUID = 234987249890L;

    public static final float MIN_UTILITY = -100000f;

    private static final float MAX_UTILITY = 1f;

    private final float extantDemand;

    private final int priority;
    
    public UtilityFunctionBinary(float demand, int priority) {
        this.extantDemand = demand;
        this.priority = priority;
    }

    public float getUtility(float allocation){
        float utility;

        // With demand 10 and priority 3, allocation 9.9 gives -99997 and allocation 10 gives 1.
        if (allocation < extantDemand)
            utility = MIN_UTILITY + priority;
        else
            utility = MAX_UTILITY;

        return utility;
    }

    public float getAllocation(final float utility){
        float allocation;

        if (utility > MIN_UTILITY + priority)
            allocation = extantDemand;
        else
            allocation = 0;

        return allocation;
    }

    public float getMaxAllocation(){
        return getAllocation(MAX_UTILITY);
    }

    public float getAllocationDerivative(final float utility) {

        float gradient;

        // The gradient is Float.MAX_VALUE at or beyond either step level and zero strictly between
        // them.
        if (utility >= MAX_UTILITY)
            gradient = Float.MAX_VALUE;
        else if (utility <= MIN_UTILITY + priority)
            gradient = Float.MAX_VALUE;
        else
            gradient = 0;

        return gradient;

    }
    
    public float getDemandFactor() {
    	throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
    }

    @Override
	public String toString() {
        return "{UtilityFunctionBinary" + 
            " extantDemand=" + extantDemand +
            ", priority=" + priority +
            "}";
    }

    public String verboseToString() {
		return toString();
    }
}
