package com.ibm.apc.power.impl.value;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.ibm.apc.power.value.ValueFunction;
import com.ibm.apc.utility.impl.UtilityFunctionClosedLoop;
import com.ibm.apc.utility.impl.UtilityFunctionLinear;
import com.ibm.apc.utility.impl.UtilityFunctionVMShares;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/** The value functions applied to a utility function. */
class ValueFunctionsTest {
	private static final float EPS = 1e-4f;

	private final UtilityFunction linear = new UtilityFunctionLinear(10, 1);

	@Test
	void simpleValueScalesWithTheCostOfFullUtility() {
		// u0 1, k 2, cost 3; the linear function's dA/du is 10, so v0 = 3 * 10 / 2 = 15
		// and V(u) = 15 * (1 - (2 - u)^2)
		ValueFunction value = new SimpleValueFunctionImpl(1, 2, 3);
		// V(0.5) = 15 * (1 - 1.5^2) = -18.75. dV/du = 30 * (2 - 0.5) = 45.
		assertEquals(-18.75f, value.getValue(linear, 0.5f), EPS);
		assertEquals(0f, value.getValue(linear, 1), EPS);
		assertEquals(45f, value.getAllocationDerivative(linear, 0.5f), EPS);
		// getUtility inverts getValue.
		assertEquals(0.5f, value.getUtility(linear, -18.75f), EPS);

		// a VM-shares function capped at u0 0.5: dA/du there is 1 / (1 - 0.5) = 2, v0 = 3 * 2 / 2 = 3
		ValueFunction capped = new SimpleValueFunctionImpl(0.5f, 2, 3);
		UtilityFunction shares = new UtilityFunctionVMShares(2, 10, 1, 1);
		// At utility 0 this is 3 * (1 - 2.25) = -3.75.
		assertEquals(3f * (1 - 1.5f * 1.5f), capped.getValue(shares, 0), EPS);
	}

	@Test
	void valuePerUserTimesUsers() {
		// 2 users, k 2, v0 10, v1 4: V(u) = 2 * (10 - 4 * (1 - u)^2)
		ValueFunction value = new ValueFunctionImpl(2, 2, 10, 4);
		// 2 * (10 - 4 * 0.25) = 18. At full utility it is 2 * 10 = 20, and the slope is 2 * 4 * 2
		// * 0.5 = 8.
		assertEquals(18f, value.getValue(linear, 0.5f), EPS);
		assertEquals(20f, value.getValue(linear, 1), EPS);
		assertEquals(8f, value.getAllocationDerivative(linear, 0.5f), EPS);

		// users counted from the utility functions: a closed loop counts its 10 clients, others one each
		ValueFunction counted = new ValueFunctionImpl(10, 4, 2,
				List.of(linear, new UtilityFunctionClosedLoop(10, 1f, 1f, 1f, 0.5f)));
		// 10 clients plus 1 for the linear function make 11 users, so 11 * 9 = 99.
		assertEquals(11 * (10 - 4 * 0.25f), counted.getValue(linear, 0.5f), EPS);
	}

	@Test
	void adminValueIsNeutral() {
		// Any input gives value 0, slope 0 and utility 1.
		ValueFunction value = new AdminValueFunctionImpl();
		assertEquals(0f, value.getValue(linear, 3));
		assertEquals(0f, value.getAllocationDerivative(linear, 3));
		assertEquals(1f, value.getUtility(linear, 3));
	}
}
