/*
 * Value model in which total value rises with allocation as noUsers times v0 minus v1 times (1
 * minus allocation) to the power k. The user count is either given directly or summed from a
 * collection of utility functions. The utility function arguments to getValue and
 * getAllocationDerivative are not read.
 */
package com.ibm.apc.power.impl.value;

import com.ibm.apc.power.value.ValueFunction;
import com.ibm.apc.utility.impl.UtilityFunctionClosedLoop;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.Collection;

/**
 * Implementation of a ValueFunction.
 */
public class ValueFunctionImpl implements ValueFunction {
	private static final String fullClassName = ValueFunctionImpl.class.getName();
	private static final String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
	
	/**
	 * k parameter for the g_i function.
	 */
	private final float k;
	
	/**
	 * Value per user achieved when all resources are allocated.
	 */
	private final float v0;
	
	/**
	 * Scale of the value per user lost below a full allocation.
	 */
	private final float v1;
	
	/**
	 * Number of customers in the application.
	 */
	private final float noUsers;

	/**
	 * Closed-loop utility functions add their demand factor, which is their client population; any
	 * other utility function counts as one user.
	 */
	public ValueFunctionImpl(final float v0,
							 final float v1,
							 final float k,
							 final Collection<UtilityFunction> utilities) {
		this.k = k;
		this.v0 = v0;
		this.v1 = v1;
		
		float users = 0.0f;
		for (UtilityFunction utility : utilities) {
			if (utility instanceof UtilityFunctionClosedLoop) {
				users += ((UtilityFunctionClosedLoop)utility).getDemandFactor();
			} else {
				users += 1.0f;
			}
		}
		
		noUsers = users;
	}
	
	/**
	 * Parameter order differs from the other constructor: users come first and c becomes k.
	 */
	public ValueFunctionImpl(final float users,
							 final float c,
							 final float v0,
							 final float v1) {
		this.noUsers = users;
		
		this.k = c;
		this.v0 = v0;
		this.v1 = v1;
	}


	public float getValue(final UtilityFunction utility,
						   final float allocation) {
		// With allocation 1 and positive k this term is zero, so value reaches noUsers times v0.
		double adPow = Math.pow(1.0 - allocation, k);
		
		// Example: noUsers 10, v0 5, v1 4, k 2, allocation 0.5 gives 10 times (5 minus 4 times
		// 0.25), which is 40.
		return (float)(noUsers * (v0 - v1 * adPow));
	}

	public float getAllocationDerivative(final UtilityFunction utility,
										 final float allocation) {
		// Derivative of getValue with respect to allocation; with the same example, 10 times 4
		// times 2 times 0.5 gives 40.
		double r = noUsers * v1 * k * Math.pow(1.0 - allocation, k - 1);

		return (float)(r);
	}
	
	@Override
	public String toString() {
		return "{" + shortClassName +
			   " k=" + k +
			   ", v0=" + v0 +
			   ", v1=" + v1 +
			   ", noUsers=" + noUsers +
			   "}";
	}

	public float getUtility(final UtilityFunction utility,
							final float allocation) {
		return 0.0f; // TODO: Returns what?
	}
}
