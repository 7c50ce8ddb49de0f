/*
 * Checks LoadDistribution's max-flow and min-cost-flow solvers and its utility summation on one
 * node shared by two applications with linear utilities. The helpers fix the layout: one node of
 * the given capacity, each application placed once on it, and an application maximum of 100 for
 * max flow. Each test then varies only capacity, per-instance limits and demands. Expected loads
 * even out utility across applications: demands 10 and 20 sharing 15 give loads 5 and 10, utility
 * 0.5 each.
 */
package com.ibm.apc.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

import com.ibm.apc.utility.impl.UtilityFunctionLinear;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

class LoadDistributionTest {

    /**
     * Utility levels for the max-flow solver in quarter steps; the expected results sit on the 0.5
     * level.
     */
    private static final float[] LEVELS = { 0, 0.25f, 0.5f, 0.75f, 1 };

    /**
     * One linear utility per demand, in argument order, so function i belongs to application i.
     */
    private static UtilityFunction[] linear(float... extantDemands) {
        UtilityFunction[] functions = new UtilityFunction[extantDemands.length];
        for (int i = 0; i < functions.length; i++) {
            functions[i] = new UtilityFunctionLinear(extantDemands[i], 1);
        }
        return functions;
    }

    /**
     * The result is indexed [application][node], so with a single node each row holds one load.
     */
    private static float[][] maxFlow(float capacity, float[][] minPerInstance, float[] lowerBound,
            UtilityFunction... functions) {
        return LoadDistribution.solveOptimalLoadDistributionWithMaxFlow(new float[] { capacity },
                new int[][] { { 1 }, { 1 } }, minPerInstance, functions, new float[] { 100, 100 }, lowerBound,
                LEVELS);
    }

    @Test
    void maxFlowRaisesUtilitiesEvenly() {
        float[][] noMinimum = { { 0 }, { 0 } };
        float[] noLowerBound = { 0, 0 };
        // equal demands of 10 share 10: utility 0.5 each
        assertArrayEquals(new float[][] { { 5 }, { 5 } }, maxFlow(10, noMinimum, noLowerBound, linear(10, 10)));
        // demands 10 and 20 share 15: utility 0.5 each at loads 5 and 10
        assertArrayEquals(new float[][] { { 5 }, { 10 } }, maxFlow(15, noMinimum, noLowerBound, linear(10, 20)));
    }

    @Test
    void maxFlowKeepsInstanceMinimum() {
        // the second application's instance needs 8: only 2 remain for the first
        assertArrayEquals(new float[][] { { 2 }, { 8 } },
                maxFlow(10, new float[][] { { 0 }, { 8 } }, new float[] { 0, 8 }, linear(10, 10)));
    }

    /**
     * Same one-node layout for the min-cost-flow solver, with 0.5 as the last argument. In this
     * call the per-instance maxima come before the placement.
     */
    private static float[][] minCost(float capacity, float[][] maxPerInstance, UtilityFunction... functions) {
        return LoadDistribution.solveOptimalDistributionWithMinCostFlow(new float[] { capacity }, functions,
                maxPerInstance, new int[][] { { 1 }, { 1 } }, 0.5f);
    }

    /**
     * Traced for the last case: capacity 10 and the first application capped at 2, so the second
     * takes its band below utility 0.5 (load 5) and 3 more of its upper band, 8 in all.
     */
    @Test
    void minCostFlowFillsLowUtilityBandsFirst() {
        float[][] noLimit = { { 100 }, { 100 } };
        assertArrayEquals(new float[][] { { 5 }, { 5 } }, minCost(10, noLimit, linear(10, 10)));
        assertArrayEquals(new float[][] { { 5 }, { 10 } }, minCost(15, noLimit, linear(10, 20)));
        // the first instance takes at most 2: the second gets its lower band and 3 of its upper band
        assertArrayEquals(new float[][] { { 2 }, { 8 } }, minCost(10, new float[][] { { 2 }, { 100 } },
                linear(10, 10)));
    }

    @Test
    void minCostFlowWithGivenIntervals() {
        // bands [0.6, 1] and [0, 0.6]: the lower bands (6 each) exactly fill 12
        assertArrayEquals(new float[][] { { 6 }, { 6 } }, LoadDistribution.solveOptimalDistributionWithMinCostFlow(
                new float[] { 12 }, linear(10, 10), new float[][] { { 100 }, { 100 } },
                new int[][] { { 1 }, { 1 } }, new float[] { 0.6f, 0 }));
    }

    /**
     * 2.5 of demand 10 gives 0.25 and 10 of 20 gives 0.5. The per-node and nested forms sum 1+1.5
     * and 4+6, and 1+1+0.5 and 10, to the same totals before the utility is taken.
     */
    @Test
    void utilityOfAllocationsSummedPerApplication() {
        UtilityFunction[] functions = linear(10, 20);
        float[] expected = { 0.25f, 0.5f };
        assertArrayEquals(expected, LoadDistribution.getUtility(new float[] { 2.5f, 10 }, functions));
        assertArrayEquals(expected, LoadDistribution.getUtility(new float[][] { { 1, 1.5f }, { 4, 6 } }, functions));
        assertArrayEquals(expected, LoadDistribution.getUtility(
                new float[][][] { { { 1 }, { 1, 0.5f } }, { { 10 } } }, functions));
        // more than the demand is still utility 1
        assertArrayEquals(new float[] { 1, 1 }, LoadDistribution.getUtility(new float[] { 12, 30 }, functions));
    }
}
