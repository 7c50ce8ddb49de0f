/*
 * Value function that ignores its arguments: value and allocation derivative are always zero and
 * utility is always one.
 */
package com.ibm.apc.power.impl.value;

import com.ibm.apc.power.value.ValueFunction;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

public class AdminValueFunctionImpl implements ValueFunction {
	private static final String fullClassName = AdminValueFunctionImpl.class.getName();
	private static final String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);
	
	public float getValue(final UtilityFunction utility,
			final float allocation) {
		return 0.0f;
	}

	public float getAllocationDerivative(final UtilityFunction utility,
			final float allocation) {
		return 0.0f;
	}
	
	@Override
	public String toString() {
		return "{" + shortClassName + "}";
	}

	/**
	 * Reports full utility whatever the utility function or allocation passed in.
	 */
	public float getUtility(final UtilityFunction utility, final float allocation) {
		return 1.0f;
	}

}
