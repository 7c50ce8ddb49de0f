package com.ibm.apc.algorithms;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LoadBalancingAlgorithmTest {

    /**
     * Two nodes with capacities 10 and 10 and one cluster allowed on both, with thickness 5 per
     * instance on each node.
     */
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
        // The residual instance leaves node 0, so the placement goes from 1, 0 to 1, 1.
        assertArrayEquals(new int[][] { { 1, 1 } }, algorithm.completePlacement);
        // The 10 split evenly between the two instances, each at its thickness of 5.
        assertArrayEquals(new float[][] { { 5, 5 } }, algorithm.loadDistribution);
    }

    @Test
    void instanceMovesOntoANodeThatCarriesAnotherCluster() {
        // cluster 0 carries 8 on node 0 and cluster 1 carries 4 on node 1: a second instance
        // of cluster 0 takes up to its thickness of 5 on node 1, whatever cluster 1 has there
        LoadBalancingAlgorithm algorithm = new LoadBalancingAlgorithm(new float[] { 100, 100 },
                new float[] { 10, 10 }, new float[] { 1, 1 }, new float[] { 8, 4 },
                new boolean[][] { { true, true }, { true, true } }, new float[][] { { 5, 5 }, { 5, 5 } },
                new int[][] { { 1, 0 }, { 0, 1 } }, new int[][] { { 1, 0 }, { 0, 0 } });
        algorithm.rearrangePlacement();
        assertArrayEquals(new int[][] { { 1, 1 }, { 0, 1 } }, algorithm.completePlacement);
        // Cluster 0 fills its new instance on node 1 to 5 and keeps 3 on node 0; cluster 1 keeps
        // its 4.
        assertArrayEquals(new float[][] { { 5, 3 }, { 0, 4 } }, algorithm.loadDistribution);
    }

    @Test
    void underloadedNodesStayInOrderWhileLoadMoves() {
        // the goal is a third of every node: node 1, after taking the first instance off node 0,
        // is the nearest to it and takes the second, then evens out with node 2
        LoadBalancingAlgorithm algorithm = new LoadBalancingAlgorithm(new float[] { 100, 100, 100 },
                new float[] { 15, 15, 12 }, new float[] { 1, 1 }, new float[] { 3, 11 },
                new boolean[][] { { true, true, true }, { true, true, true } },
                new float[][] { { 6, 3, 9 }, { 7, 6, 5 } }, new int[][] { { 0, 0, 1 }, { 1, 0, 0 } },
                new int[][] { { 0, 0, 0 }, { 2, 0, 0 } });
        algorithm.rearrangePlacement();
        // Cluster 0's 3 stay on node 2; cluster 1's 11 end as 5, 5 and 1.
        assertArrayEquals(new float[][] { { 0, 0, 3 }, { 5, 5, 1 } }, algorithm.loadDistribution);
    }

    @Test
    void nothingMovesWithoutResidualInstances() {
        // Without residual instances the two on node 0 stay and keep all 10, though node 1 is
        // empty.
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
        // A failed flow leaves the load distribution null rather than throwing.
        assertNull(algorithm.loadDistribution);
    }

    @Test
    void evenDistributionNeedsNoMove() {
        // 18 over capacities 10 and 30 puts both nodes at 0.45, so the residual instance stays
        LoadBalancingAlgorithm algorithm = new LoadBalancingAlgorithm(new float[] { 100, 100 },
                new float[] { 10, 30 }, new float[] { 1 }, new float[] { 18 }, new boolean[][] { { true, true } },
                new float[][] { { 10, 10 } }, new int[][] { { 1, 2 } }, new int[][] { { 1, 0 } });
        algorithm.rearrangePlacement();
        assertArrayEquals(new int[][] { { 2, 2 } }, algorithm.completePlacement);
        // 4.5 and 13.5 are 0.45 of 10 and 30.
        assertArrayEquals(new float[][] { { 4.5f, 13.5f } }, algorithm.loadDistribution);
    }

    @Test
    void loadsBeyondFloatPrecisionAreDistributed() {
        // 16777.217 are 16777217 load units, one more than a float holds exactly
        LoadBalancingAlgorithm algorithm = new LoadBalancingAlgorithm(new float[] { 100, 100 },
                new float[] { 20000, 20000 }, new float[] { 1, 1 }, new float[] { 16777.217f, 0.001f },
                new boolean[][] { { true, true }, { true, true } },
                new float[][] { { 20000, 20000 }, { 20000, 20000 } }, new int[][] { { 1, 1 }, { 1, 1 } },
                new int[][] { { 0, 0 }, { 0, 0 } });
        algorithm.rearrangePlacement();
        assertNotNull(algorithm.loadDistribution);
        // The tolerance covers the float rounding of the sum.
        assertEquals(16777.217f, algorithm.loadDistribution[0][0] + algorithm.loadDistribution[0][1], 0.002f);
    }

    @Test
    void placementAgainstRestrictionIsRefused() {
        // The restriction bars the cluster from node 1, yet the current placement puts an instance
        // there.
        assertThrows(IllegalArgumentException.class, () -> new LoadBalancingAlgorithm(new float[] { 100, 100 },
                new float[] { 10, 10 }, new float[] { 1 }, new float[] { 10 }, new boolean[][] { { true, false } },
                new float[][] { { 5, 5 } }, new int[][] { { 1, 1 } }, new int[][] { { 0, 0 } }));
    }
}
