/*
 * Linear utility model in which utility grows in proportion to allocation and saturates at one.
 * Zero demand means utility one for any allocation. getAllocation inverts the line, so
 * getMaxAllocation is the allocation at which utility first reaches one.
 */
package com.ibm.apc.utility.impl;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

public class UtilityFunctionLinear implements UtilityFunction {
    private static final long serialVersionUID = 34598735987L;

    private final float extantDemand;
    private final float utility;

    public UtilityFunctionLinear(float extantDemand, float utility) {
        this.extantDemand = extantDemand;
        this.utility = utility;
    }

	public float getUtility(final float allocation) {
		float r;

		if (0 == extantDemand) {
			r = 1.0f;
		} else {
			// Demand 8 and slope factor 2 give utility 0.5 at allocation 2 and reach 1 at
			// allocation 4.
			r = Math.min(allocation * utility / extantDemand, 1.0f);
		}
		
		return r;
	}

	public float getAllocation(final float utility) {
		// Negative utilities clamp to zero allocation.
		return Math.max(0, utility * extantDemand / this.utility);
	}

	public float getMaxAllocation() {
		return getAllocation(1.0f);
	}

	public float getAllocationDerivative(final float utility) {
		// The slope of getAllocation is constant, so the utility argument is not used.
		return extantDemand / this.utility;
	}
	
	public float getDemandFactor() {
    	throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
	}

	@Override
	public String toString() {
		return "{UtilityFunctionLinear" + 
				" extantDemand=" + extantDemand +
				", utility=" + utility +
				"}";
	}

	public String verboseToString() {
		return toString();
	}
}
