/*
 * Checks the linear power cost with worked numbers: the cost is 2 × 3 = 6 at power 3, capped at 2
 * × 5 = 10 above 5, the total is 10 plus that cost, and the slope is 2.
 */
package com.ibm.apc.power.impl.cost;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.ibm.apc.power.cost.PowerCostFunction;

class PowerCostFunctionLinearTest {
	@Test
	void costRisesLinearlyUpToTheMaximum() {
		// start 10, slope 2, flat above 5
		PowerCostFunction cost = new PowerCostFunctionLinear(10, 2, 5);
		assertEquals(6f, cost.costOfPower(3));
		assertEquals(10f, cost.costOfPower(8));
		assertEquals(16f, cost.totalCost(3));
		assertEquals(20f, cost.totalCost(8));
		assertEquals(2f, cost.derivative(3));
	}
}
