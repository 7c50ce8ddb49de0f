/*
 * Utility curve keyed on half of the given demand, L. Below L utility is logarithmic and negative;
 * from L up to the full demand it rises quadratically from zero and is capped at one.
 * getAllocation inverts each branch, so getMaxAllocation returns the full demand.
 */
package com.ibm.apc.utility.impl;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

public class LogExpUtilityFunction implements UtilityFunction {

    private static final long serialVersionUID = 123138193487567890L;

    /**
     * Half the demand passed to the constructor; utility is zero at exactly this allocation.
     */
    private float LDDemand = 0;

    public LogExpUtilityFunction(final float demand,
                                 final float utility) {
        LDDemand = demand/2;

    }

    public LogExpUtilityFunction(final float demand) {
        LDDemand = demand/2;
    }

    public float getUtility(final float allocation){
        float utility;

        // Zero allocation is mapped to negative infinity instead of evaluating the log of zero.
        if (0 == allocation)
            utility = Float.NEGATIVE_INFINITY;
        else if (allocation < LDDemand)
            utility = (float)(Math.log(allocation)/Math.log(LDDemand) - 1);
        else
            utility = Math.min(1,(float)Math.pow((allocation - LDDemand)/LDDemand,2));

        return utility;
    }

    public float getAllocation(final float utility){
        float allocation;

        if (utility == Float.NEGATIVE_INFINITY)
            allocation = 0;
        else if (utility < 0)
            allocation = LDDemand * (float)Math.exp(utility * Math.log(LDDemand));
        else
            allocation = LDDemand * (float)(1.0 + Math.sqrt(utility));

        return allocation;
    }

    public float getMaxAllocation() {
    	return getAllocation(1.0f);
    }

    public float getAllocationDerivative(float utility) {
    	throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
    }
	
    public float getDemandFactor() {
    	throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
    }
	
    public String verboseToString() {
		return "{LogExpUtilityFunction" +
			   " extantDemand=" + LDDemand +
			   ", utility=1" +
			   "}";

    }
}
