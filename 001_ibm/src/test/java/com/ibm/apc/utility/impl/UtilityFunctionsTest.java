/*
 * Pins each utility function at a few points: where its pieces join and at both ends of its curve.
 * Floats are compared to within EPS, and getAllocation is fed the utility just computed, so each
 * pair checks the round trip.
 */
package com.ibm.apc.utility.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/** Each utility function against values worked out by hand; getAllocation is the inverse of getUtility. */
class UtilityFunctionsTest {
	private static final float EPS = 1e-4f;

	@Test
	void linearIsCappedAtOne() {
		UtilityFunction u = new UtilityFunctionLinear(10, 1);
		assertEquals(0.25f, u.getUtility(2.5f), EPS);
		assertEquals(5f, u.getAllocation(0.5f), EPS);
		assertEquals(1f, u.getUtility(20), EPS);
		// A negative utility clamps to zero allocation.
		assertEquals(0f, u.getAllocation(-1), EPS);
		assertEquals(10f, u.getMaxAllocation(), EPS);
		// A(u) = 10u, so the derivative is 10 at any u.
		assertEquals(10f, u.getAllocationDerivative(0.3f), EPS);
		// Zero demand gives full utility.
		assertEquals(1f, new UtilityFunctionLinear(0, 1).getUtility(0), EPS);
	}

	@Test
	void logExpHasALogarithmicAndAQuadraticHalf() {
		// half the demand, 10, is the joint: log10(a) - 1 below, ((a - 10) / 10)^2 above
		UtilityFunction u = new LogExpUtilityFunction(20);
		assertEquals(0.25f, u.getUtility(15), EPS);
		assertEquals(15f, u.getAllocation(0.25f), EPS);
		assertEquals(-0.30103f, u.getUtility(5), EPS);
		// A looser tolerance of 1e-3 is allowed on the way back through the log half.
		assertEquals(5f, u.getAllocation(-0.30103f), 1e-3f);
		assertEquals(0f, u.getUtility(10), EPS);
		// Above the demand the utility stays at 1, instead of ((30 - 10) / 10)^2 = 4.
		assertEquals(1f, u.getUtility(30), EPS);
		// At zero, log10 gives negative infinity, and the inverse maps it back to zero.
		assertEquals(Float.NEGATIVE_INFINITY, u.getUtility(0));
		assertEquals(0f, u.getAllocation(Float.NEGATIVE_INFINITY));
		assertEquals(20f, u.getMaxAllocation(), EPS);
	}

	@Test
	void closedLoopFromClientsOrThroughput() {
		// 10 clients, think time 1, goal 1, service time 0.5: U(a) = min(2 - 10 / a, 0.5)
		UtilityFunctionClosedLoop u = new UtilityFunctionClosedLoop(10, 1f, 1f, 1f, 0.5f);
		// 2 - 10 / 7.5 is about 0.67, so the 0.5 cap applies.
		assertEquals(0.5f, u.getUtility(7.5f), EPS);
		assertEquals(0.25f, u.getUtility(40f / 7), EPS);
		assertEquals(40f / 7, u.getAllocation(0.25f), EPS);
		assertEquals(20f / 3, u.getAllocation(0.5f), EPS);
		assertEquals(20f / 3, u.getMaxAllocation(), EPS);
		// A(u) = 10 / (2 - u), so dA/du = 10 / (2 - u)^2, which is 10 / 2.25 at u 0.5.
		assertEquals(10f / 2.25f, u.getAllocationDerivative(0.5f), EPS);
		// No allocation reaches a utility past the 0.5 cap, so the derivative is infinite.
		assertEquals(Float.POSITIVE_INFINITY, u.getAllocationDerivative(0.9f));
		assertEquals(10f, u.getDemandFactor());

		// throughput 5 with CPU fraction 0.5: floor(5 * 1.5) = 7 clients; 6 req/s: ceil(6 * 1.5) = 9
		UtilityFunctionClosedLoop t = new UtilityFunctionClosedLoop(5f, 1f, 1f, 1f, 0.5f);
		assertEquals(7f, t.getDemandFactor());
		t.adjustSettings(6);
		assertEquals(9f, t.getDemandFactor());
		// With 9 clients, 2 - 9 / 4.5 = 0.
		assertEquals(0f, t.getUtility(4.5f), EPS);
	}

	@Test
	void vmSharesBetweenReservationAndDemand() {
		UtilityFunction u = new UtilityFunctionVMShares(0, 10, 1, 1);
		assertEquals(0.6931f, u.getAllocation(0.5f), EPS);
		assertEquals(0.5f, u.getUtility(0.6931472f), EPS);
		// -ln(0.00001) is about 11.5, so the allocation is held at the demand of 10.
		assertEquals(10f, u.getAllocation(0.99999f), EPS);
		assertEquals(10f, u.getMaxAllocation(), EPS);
		assertEquals(2f, u.getAllocationDerivative(0.5f), EPS);

		// reservation 2: A(u) = 2 - ln(1 - u), never below 2, so dA/du = 1 / (1 - u)
		UtilityFunction r = new UtilityFunctionVMShares(2, 10, 1, 1);
		// An allocation of 1, under the reservation of 2, gives utility 0.
		assertEquals(0f, r.getUtility(1), EPS);
		assertEquals(2f, r.getAllocation(-1), EPS);
		assertEquals(2.6931f, r.getAllocation(0.5f), EPS);
		assertEquals(2f, r.getAllocationDerivative(0.5f), EPS);
		// At u 0 the allocation sits on the reservation floor, and at 0.9999 it would be about
		// 11.21, past the demand of 10, so both ends are flat and give 0.
		assertEquals(0f, r.getAllocationDerivative(0f), EPS);
		assertEquals(0f, r.getAllocationDerivative(0.9999f), EPS);
	}

	@Test
	void pretendArfmJoinsTwoCurvesAtTheBreakPoint() {
		// demand 12, max utility 0.5, K 1: factor 1/3, break point 4, U = 1 - 2 * 4 / (a + 4) above it
		UtilityFunction u = new PretendARFMUtilityFunction(12, 0.5f, 1);
		assertEquals(1f / 3, u.getUtility(8), EPS);
		assertEquals(8f, u.getAllocation(1f / 3), EPS);
		assertEquals(0f, u.getUtility(4), EPS);
		assertEquals(4f, u.getAllocation(0), EPS);
		// below it: 0.5 - 0.5 * (2 * 4 / 6)^1.8
		assertEquals(-0.33919f, u.getUtility(2), EPS);
		// A looser tolerance of 1e-3 is allowed on the way back through the power curve.
		assertEquals(2f, u.getAllocation(-0.33919f), 1e-3f);
		// 1 - 8 / (12 + 4) = 0.5, the maximum utility, reached at the demand.
		assertEquals(0.5f, u.getUtility(12), EPS);
		assertEquals(12f, u.getAllocation(0.5f), EPS);
		// A utility above the maximum of 0.5 has no allocation and maps to infinity.
		assertEquals(Float.POSITIVE_INFINITY, u.getAllocation(0.7f));
		assertEquals(-10000f, u.getUtility(0), EPS);
		assertEquals(0f, u.getAllocation(-10000f), EPS);
		// The inverse gives 0 at utility -10000 and negative infinity below it.
		assertEquals(Float.NEGATIVE_INFINITY, u.getAllocation(-20000f));
		assertEquals(12f, u.getMaxAllocation(), EPS);
	}

	@Test
	void binaryIsAllOrNothing() {
		UtilityFunction u = new UtilityFunctionBinary(5, 3);
		// Just under the demand of 5, the utility drops to -99997; at 5 it is 1.
		assertEquals(-99997f, u.getUtility(4.9f));
		assertEquals(1f, u.getUtility(5));
		assertEquals(5f, u.getAllocation(1));
		assertEquals(0f, u.getAllocation(-99997f));
		assertEquals(5f, u.getMaxAllocation());
		assertEquals(0f, u.getAllocationDerivative(0.5f));
		// The derivative is Float.MAX_VALUE at both utilities the curve takes, and 0 at 0.5, which
		// lies between them.
		assertEquals(Float.MAX_VALUE, u.getAllocationDerivative(1));
		assertEquals(Float.MAX_VALUE, u.getAllocationDerivative(-99997f));
	}

	@Test
	void pseudoLinearIsSteepBelowHalfTheDemand() {
		UtilityFunction u = new UtilityFunctionPseudoLinear(10, 1);
		// Above half the demand, 7.5 gives 0.5 and 10 gives 1.
		assertEquals(0.5f, u.getUtility(7.5f), EPS);
		assertEquals(7.5f, u.getAllocation(0.5f), EPS);
		// Below half the demand, 5, the curve is far steeper: 2.5 gives -500.
		assertEquals(-500f, u.getUtility(2.5f), EPS);
		assertEquals(2.5f, u.getAllocation(-500f), EPS);
		assertEquals(1f, u.getUtility(10), EPS);
		assertEquals(10f, u.getMaxAllocation(), EPS);
		assertEquals(Float.NEGATIVE_INFINITY, u.getUtility(0));
		assertEquals(0f, u.getAllocation(Float.NEGATIVE_INFINITY));
		// Zero demand gives full utility at any allocation.
		assertEquals(1f, new UtilityFunctionPseudoLinear(0, 1).getUtility(3), EPS);
		// a target utility other than 1 is reached at the demand, as getAllocation has it
		UtilityFunction eight = new UtilityFunctionPseudoLinear(10, 0.8f);
		assertEquals(10f, eight.getAllocation(0.8f), EPS);
		assertEquals(0.8f, eight.getUtility(10), EPS);
	}
}
