package com.ibm.apc.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LoadBalancingAlgorithmTest {

    private static LoadBalancingAlgorithm algorithm(float loadDependentDemand, int[][] current, int[][] residual) {
        return new LoadBalancingAlgorithm(new float[] { 100, 100 }, new float[] { 10, 10 }, new float[] { 1 },
                new float[] { loadDependentDemand }, new boolean[][] { { true, true } }, new float[][] { { 5, 5 } },
                current, residual);
    }

    @Test
    void residualInstanceMovesToUnderloadedNode() {
        // two instances of thickness 5 carry 10 on node 0; the residual one moves to the empty node 1
        LoadBalancingAlgorithm algorithm = algorithm(10, new int[][] { { 1, 0 } }, new int[][] { { 1, 0 } });
        algorithm.rearrangePlacement();
        assertArrayEquals(new int[][] { { 1, 1 } }, algorithm.completePlacement);
        assertArrayEquals(new float[][] { { 5, 5 } }, algorithm.loadDistribution);
    }

    @Test
    void nothingMovesWithoutResidualInstances() {
        LoadBalancingAlgorithm algorithm = algorithm(10, new int[][] { { 2, 0 } }, new int[][] { { 0, 0 } });
        algorithm.rearrangePlacement();
        assertArrayEquals(new int[][] { { 2, 0 } }, algorithm.completePlacement);
        assertArrayEquals(new float[][] { { 10, 0 } }, algorithm.loadDistribution);
    }

    @Test
    void demandBeyondThePlacementLeavesNoDistribution() {
        // 12 do not fit into two instances of 5: the flow fails and is reported
        LoadBalancingAlgorithm algorithm = algorithm(12, new int[][] { { 1, 0 } }, new int[][] { { 1, 0 } });
        algorithm.rearrangePlacement();
        assertNull(algorithm.loadDistribution);
    }

    @Test
    void placementAgainstRestrictionIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> new LoadBalancingAlgorithm(new float[] { 100, 100 },
                new float[] { 10, 10 }, new float[] { 1 }, new float[] { 10 }, new boolean[][] { { true, false } },
                new float[][] { { 5, 5 } }, new int[][] { { 1, 1 } }, new int[][] { { 0, 0 } }));
    }
}
