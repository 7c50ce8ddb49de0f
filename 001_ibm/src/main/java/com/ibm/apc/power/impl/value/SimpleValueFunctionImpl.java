/*
 * Turns an allocation into a value using a power curve of degree k, scaled by a constant v0 that
 * is taken from the utility function passed in. v0 is cost times that utility function's
 * allocation derivative at its capped maximum utility, divided by k. Each public method works out
 * the capped maximum utility and v0 again from the utility function it is given. No state beyond
 * the three constructor parameters carries between calls.
 */
package com.ibm.apc.power.impl.value;

import com.ibm.apc.power.value.ValueFunction;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * Implementation of a ValueFunction.
 */
public class SimpleValueFunctionImpl implements ValueFunction {
	private static final String fullClassName = SimpleValueFunctionImpl.class.getName();
	private static final String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
	
	/**
	 * Upper bound on the utility taken into account.
	 */
	private final float u0;
	
	/**
	 * The cost associated with providing
	 * the application with enough resources to hit it's maximum utility.
	 * @see SimpleValueFunctionImpl#getV0(UtilityFunction)
	 */
	private final float cost;

	/**
	 * k parameter for the g_i function.
	 */
	private final float k;

	public SimpleValueFunctionImpl(final float utility,
								   final float c,
								   final float cost) {
		u0 = utility;
		k = c;
		this.cost = cost;
	}
	
	private float getMaxU(final UtilityFunction utility) {

		// The utility reached at the maximum allocation is capped by u0.
		return Math.min(utility.getUtility(utility.getMaxAllocation()), u0);
	}
	
	private float getV0(final UtilityFunction utility) {
		float maxUtility = getMaxU(utility);
		float derA = utility.getAllocationDerivative(maxUtility);
		return cost * derA / k;
	}

	public float getValue(final UtilityFunction utility,
						   final float allocation) {
		float maxUtility = getMaxU(utility);
		float u0p1 = (1.0f + maxUtility);
		// The base is 1 plus maxUtility minus the smaller of maxUtility and allocation, so it
		// never drops below 1 and the value is zero once allocation reaches maxUtility. For
		// example, maxUtility 1, k 2 and allocation 0.5 give a base of 1.5, squared to 2.25, for a
		// value of -1.25 times |v0|.
		double adPow = Math.pow(u0p1 - Math.min(maxUtility, allocation), k);
		
		return (float)(Math.abs(getV0(utility)) * (1.0 - adPow));
	}

	public float getAllocationDerivative(final UtilityFunction utility,
										 final float allocation) {
		float maxUtility = getMaxU(utility);
		double r = Math.abs(getV0(utility)) * k * Math.pow(1 + maxUtility - Math.min(maxUtility, allocation), k - 1);
		return (float)r;
	}

	@Override
	public String toString() {
		return "{" + shortClassName +
			   " k=" + k +
			   ", u0=" + u0 +
			   ", cost=" + cost +
			   "}";
	}

	public float getUtility(final UtilityFunction utility,
							final float allocation) {
		float v0 = getV0(utility);
		final float utilityEquiv;
		// An allocation equal to v0 gives an equivalent of 1 directly instead of taking the k-th
		// root.
		if (allocation == v0)
			utilityEquiv = 1.0f;
		else
			utilityEquiv = (float)(Math.pow(1.0 - (allocation / v0), 1.0 / k));
		float maxUtility = getMaxU(utility);

		return 1.0f + maxUtility - utilityEquiv;
	}
}
