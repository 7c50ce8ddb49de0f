/*
 * Tests LoadDistributionMultiGroup on one workload with one element on one root node and two
 * utility targets. The packer, the fractional input and the flow path each reach the highest
 * target whose ask fits under the root's limit, or stop at the limit. Further tests check that
 * deepCopy keeps placement and thickness and that getOldResult sums replica loads per root. The
 * last two check the max-flow call with the same numbers and getMaxSatisfiedUtility when one
 * element falls short.
 */
package com.ibm.apc.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class LoadDistributionMultiGroupTest {

    /**
     * One workload of one element on one root node with the given limit.
     * Target 0.5 asks 3 for the element and the group, target 1 asks 6; the
     * element may take 8.
     */
    private static LoadDistributionInput input(LoadDistributionInput input, float limit) {
        input.limit = new float[][] { { limit } };
        input.guests = new int[][] { {} };
        input.host = new int[] { -1 };
        input.overhead = new float[][] { { 0 } };
        input.threshold = new float[][] { { 1 } };
        input.placement3D = new int[][][] { { { 0 } } };
        input.thickness4D = new float[][][][] { { { { 10 } } } };
        input.minAlloc = new float[][][][] { { { { 0 } } } };
        // Target index 0 is utility 0.5 and index 1 is utility 1; minAllocForAppl and
        // avgAllocForGroup are indexed by target first, so [0] asks 3 and [1] asks 6.
        input.targetUtilities = new float[] { 0.5f, 1 };
        input.minAllocForAppl = new float[][][] { { { 3 } }, { { 6 } } };
        input.maxAllocForAppl = new float[][] { { 8 } };
        input.avgAllocForGroup = new float[][] { { 3 }, { 6 } };
        return input;
    }

    private static LoadDistributionInput flowInput(float limit) {
        LoadDistributionInput input = input(new LoadDistributionInput(), limit);
        // With useFlow set, the input also carries rootIndices and noRoots for its single root 0.
        input.useFlow = true;
        input.rootIndices = new int[] { 0 };
        input.noRoots = 1;
        return input;
    }

    private static LoadDistributionInputFractional fractionalInput(float limit) {
        // The shared builder returns the object it was given, so casting its result back to
        // LoadDistributionInputFractional holds.
        LoadDistributionInputFractional input = (LoadDistributionInputFractional) input(
                new LoadDistributionInputFractional(), limit);
        input.rhomin = new float[][] { { 0 } };
        input.rhomax = new float[][] { { 1 } };
        input.underhead = new float[][] { { 0 } };
        return input;
    }

    @Test
    void packerReachesHighestTargetThatFits() {
        // target 1 asks 6: it fits under 10, only 5 fit under 5
        assertArrayEquals(new float[][][][] { { { { 6 } } } },
                LoadDistributionMultiGroup.solveOptimalLoadDistribution(input(new LoadDistributionInput(), 10)));
        // With limit 5, target 1's ask of 6 does not fit, yet the load is 5 and not target 0's ask
        // of 3.
        assertArrayEquals(new float[][][][] { { { { 5 } } } },
                LoadDistributionMultiGroup.solveOptimalLoadDistribution(input(new LoadDistributionInput(), 5)));
        assertArrayEquals(new float[][][][] { { { { 6 } } } },
                LoadDistributionMultiGroup.solveOptimalLoadDistribution(fractionalInput(10)));
    }

    @Test
    void flowReachesHighestTargetThatFits() {
        assertArrayEquals(new float[][][][] { { { { 6 } } } },
                LoadDistributionMultiGroup.solveOptimalLoadDistribution(flowInput(10)));
        assertArrayEquals(new float[][][][] { { { { 5 } } } },
                LoadDistributionMultiGroup.solveOptimalLoadDistribution(flowInput(5)));
    }

    @Test
    void inputCopiesItsPlacementAndSumsReplicasPerRoot() {
        LoadDistributionInput input = flowInput(10);
        input.placement = new int[][] { { 0 } };
        input.thickness = new float[][][] { { { 10 } } };
        LoadDistributionInput copy = input.deepCopy();
        assertArrayEquals(input.placement, copy.placement);
        assertArrayEquals(input.thickness, copy.thickness);

        // the two replicas of the instance are on guests 1 and 2 of root 0
        input.guests = new int[][] { { 1, 2 }, {}, {} };
        input.host = new int[] { -1, 0, 0 };
        input.placement3D = new int[][][] { { { 1, 2 } } };
        // Loads 3 and 4 on the two replicas of the one instance add up to 7 on root 0.
        assertArrayEquals(new float[][][] { { { 7 } } }, input.getOldResult(new float[][][][] { { { { 3 }, { 4 } } } }));
    }

    @Test
    void maxFlowOverRootNodes() {
        // The one-root case passed directly: capacity 10, one instance of thickness 10, asks 3 and
        // 6, element maximum 8; target 1's ask of 6 fits, so 6 is returned.
        float[][][] load = LoadDistributionMultiGroup.solveOptimalLoadDistributionWithMaxFlow(new float[] { 10 },
                new int[][][] { { { 1 } } }, new float[][][] { { { 10 } } },
                new float[][][] { { { 3 } }, { { 6 } } }, new float[][] { { 8 } },
                new float[][] { { 3 }, { 6 } }, new float[] { 0.5f, 1 });
        assertArrayEquals(new float[][][] { { { 6 } } }, load);
    }

    @Test
    void targetNotSatisfiedWhenAnElementFallsShort() {
        // the group gets its 6, but its first element only 3 of the 5 target 1 asks
        float[][][] load = { { { 3 }, { 3 } } };
        float[][][] minAllocForAppl = { { { 1, 1 } }, { { 5, 1 } } };
        float[][] avgAllocForGroup = { { 2 }, { 6 } };
        // Target 1 asks 5 of the first element, which has only 3, so index 0 is returned, whose
        // asks of 1 per element and 2 for the group are met.
        assertEquals(0, LoadDistributionMultiGroup.getMaxSatisfiedUtility(load, minAllocForAppl, avgAllocForGroup,
                new float[] { 0.5f, 1 }, 1));
        minAllocForAppl[1][0][0] = 3;
        // Once the first element's target-1 ask is 3, both elements and the group total of 6 meet
        // target 1, so index 1 is returned.
        assertEquals(1, LoadDistributionMultiGroup.getMaxSatisfiedUtility(load, minAllocForAppl, avgAllocForGroup,
                new float[] { 0.5f, 1 }, 1));
    }
}
