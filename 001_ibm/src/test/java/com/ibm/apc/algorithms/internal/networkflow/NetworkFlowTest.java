package com.ibm.apc.algorithms.internal.networkflow;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class NetworkFlowTest {

    @Test
    void maxFlowFillsBothPathsAndTheCrossEdge() {
        // addEdge takes tail, head, capacity and cost; the flow runs from node 0 to node 3, the
        // last node.
        IntMaxFlowNetwork network = new IntMaxFlowNetwork(4);
        network.addEdge(0, 1, 3, 0);
        network.addEdge(0, 2, 2, 0);
        network.addEdge(1, 3, 2, 0);
        network.addEdge(2, 3, 3, 0);
        network.addEdge(1, 2, 1, 0);
        network.preflow_push();
        // max flow 5: 0->1 carries 3, of which 2 go to the sink and 1 over to node 2
        assertEquals(3, network.getFlow(0, 1));
        assertEquals(2, network.getFlow(0, 2));
        assertEquals(2, network.getFlow(1, 3));
        assertEquals(1, network.getFlow(1, 2));
        assertEquals(3, network.getFlow(2, 3));
    }

    @Test
    void maxFlowKeepsLowerBound() {
        IntMaxFlowNetwork network = new IntMaxFlowNetwork(4);
        network.addEdge(0, 1, 6, 0);
        // The fifth argument is a lower bound: at least 4 must cross this edge.
        network.addEdge(1, 2, 6, 0, 4);
        network.addEdge(1, 3, 6, 0);
        network.addEdge(2, 3, 4, 0);
        network.preflow_push();
        // 6 leave node 1; at least 4 (and at most 4, through 2->3) go over node 2
        assertEquals(6, network.getFlow(0, 1));
        assertEquals(4, network.getFlow(1, 2));
        assertEquals(2, network.getFlow(1, 3));
        assertEquals(4, network.getFlow(2, 3));
    }

    @Test
    void minCostFlowTakesCheapPathFirst() {
        IntMinCostFlowNetwork network = diamond();
        // Supply 6 at node 0 and demand 6 at node 3 come from diamond.
        network.cost_scaling();
        // path over 1 costs 2 per unit but carries 3; the other 3 go over 2 at cost 3
        assertEquals(3, network.getFlow(0, 1));
        assertEquals(3, network.getFlow(1, 3));
        assertEquals(3, network.getFlow(0, 2));
        assertEquals(3, network.getFlow(2, 3));
    }

    @Test
    void minCostFlowKeepsLowerBound() {
        IntMinCostFlowNetwork network = new IntMinCostFlowNetwork(4);
        network.addEdge(0, 1, 5, 1);
        // Lower bound 4 on the edge of cost 3.
        network.addEdge(0, 2, 5, 3, 4);
        network.addEdge(1, 3, 3, 1);
        network.addEdge(2, 3, 5, 0);
        network.setExcess(0, 6);
        network.setExcess(3, -6);
        network.cost_scaling();
        // 4 must take the dear path, only the remaining 2 the cheap one
        assertEquals(2, network.getFlow(0, 1));
        assertEquals(4, network.getFlow(0, 2));
        assertEquals(2, network.getFlow(1, 3));
        assertEquals(4, network.getFlow(2, 3));
    }

    @Test
    void minCostFlowWithInfeasibleLowerBoundThrows() {
        IntMinCostFlowNetwork network = new IntMinCostFlowNetwork(3);
        network.addEdge(0, 1, 3, 1);
        network.addEdge(1, 2, 5, 1, 4);
        network.setExcess(0, 3);
        network.setExcess(2, -3);
        // 4 units must pass 1->2 but only 3 can reach node 1
        assertThrows(NetworkFlowException.class, network::cost_scaling);
    }

    @Test
    void minCostFlowWithUnreachableDemandThrows() {
        IntMinCostFlowNetwork network = diamond();
        network.setExcess(0, 9);
        network.setExcess(3, -9);
        // only 3 + 5 fit into the sink
        assertThrows(NetworkFlowException.class, network::cost_scaling);
    }

    @Test
    void minCostFlowNodeZeroHasNoSupplyUnlessSet() {
        IntMinCostFlowNetwork network = new IntMinCostFlowNetwork(3);
        // Node 0 has a free path to the sink, yet without excess it sends nothing.
        network.addEdge(0, 2, 5, 0);
        network.addEdge(1, 2, 5, 1);
        network.setExcess(1, 3);
        network.setExcess(2, -3);
        network.cost_scaling();
        assertEquals(0, network.getFlow(0, 2));
        assertEquals(3, network.getFlow(1, 2));
    }

    private static IntMinCostFlowNetwork diamond() {
        IntMinCostFlowNetwork network = new IntMinCostFlowNetwork(4);
        network.addEdge(0, 1, 5, 1);
        network.addEdge(0, 2, 5, 3);
        network.addEdge(1, 3, 3, 1);
        network.addEdge(2, 3, 5, 0);
        network.setExcess(0, 6);
        network.setExcess(3, -6);
        return network;
    }

    /**
     * FlowSolveForPlacement takes placement, application maximum, node capacity, application
     * minimum and instance minimum per application and node.
     */
    @Test
    void placementFlowMeetsInstanceMinimumOnItsOnlyNode() {
        // application 1 must put 6 on node 1, so application 0 takes node 0
        float[][] load = new FlowSolveForPlacement(new int[][] { { 1, 1 }, { 0, 1 } }, new float[] { 10, 10 },
                new float[] { 6, 6 }, new float[] { 0, 0 }, new float[][] { { 0, 0 }, { 0, 6 } }).solve();
        // Node 1's 6 go to application 1, so application 0 can use only node 0.
        assertArrayEquals(new float[] { 6, 0 }, load[0]);
        assertArrayEquals(new float[] { 0, 6 }, load[1]);
    }

    @Test
    void placementFlowRoundsToWholeUnits() {
        // The four-argument form leaves out the application minimum.
        float[][] load = new FlowSolveForPlacement(new int[][] { { 1, 1 } }, new float[] { 5.7f },
                new float[] { 10, 2.5f }, new float[][] { { 0, 0.4f } }).solve();
        // upper bounds round down (5 in all, at most 2 on node 1), lower bounds up (at least 1 on node 1)
        assertEquals(5, load[0][0] + load[0][1]);
        // Node 1 may take anything from 1 to 2, so only the sum is pinned down.
        assertTrue(load[0][1] >= 1 && load[0][1] <= 2, "node 1 load " + load[0][1]);
    }

    @Test
    void placementFlowWithInfeasibleLowerBoundsThrows() {
        // instance minimum 6 above the application's maximum 5
        assertThrows(NetworkFlowException.class, () -> new FlowSolveForPlacement(new int[][] { { 1 } },
                new float[] { 5 }, new float[] { 10 }, new float[][] { { 6 } }).solve());
        // application minimum 8 above what its node holds
        assertThrows(NetworkFlowException.class, () -> new FlowSolveForPlacement(new int[][] { { 1 } },
                new float[] { 10 }, new float[] { 6 }, new float[] { 8 }, new float[][] { { 0 } }).solve());
        // minimum above maximum
        assertThrows(NetworkFlowException.class, () -> new FlowSolveForPlacement(new int[][] { { 1 } },
                new float[] { 3 }, new float[] { 6 }, new float[] { 4 }, new float[][] { { 0 } }).solve());
    }

    @Test
    void multiWorkloadFlowKeepsGroupLowerBound() {
        // workload 0 may use both roots, workload 1 only root 1 and needs exactly 4 there
        int[][][] placement = { { { 1, 1 } }, { { 0, 1 } } };
        float[][][] thickness = { { { 5, 5 } }, { { 5, 5 } } };
        // After the placement come element minimums, workload minimums, element maximums, workload
        // maximums, root capacities and thickness.
        float[][][] load = new FlowSolveForPlacementMultiWorkload(placement, new float[][] { { 0 }, { 0 } },
                new float[] { 0, 4 }, new float[][] { { 10 }, { 10 } }, new float[] { 10, 4 }, new float[] { 5, 5 },
                thickness).solve();
        // Workload 1 fills root 1 with 4 of its 5, so workload 0 puts 5 on root 0 and the last 1
        // on root 1.
        assertArrayEquals(new float[] { 5, 1 }, load[0][0]);
        assertArrayEquals(new float[] { 0, 4 }, load[1][0]);

        // 6 do not fit on root 1
        assertThrows(NetworkFlowException.class, () -> new FlowSolveForPlacementMultiWorkload(placement,
                new float[][] { { 0 }, { 0 } }, new float[] { 0, 6 }, new float[][] { { 10 }, { 10 } },
                new float[] { 10, 6 }, new float[] { 5, 5 }, thickness).solve());
        // element minimum above its maximum
        assertThrows(NetworkFlowException.class, () -> new FlowSolveForPlacementMultiWorkload(placement,
                new float[][] { { 0 }, { 3 } }, new float[] { 0, 0 }, new float[][] { { 10 }, { 2 } },
                new float[] { 10, 6 }, new float[] { 5, 5 }, thickness).solve());
    }

    @Test
    void balanceEvensOutUtilization() {
        // 20 over capacities 10 and 30: both nodes at half
        float[][] load = MinCostFlowProblems.solveBalance(new float[] { 10, 30 }, new float[] { 20 },
                new float[][] { { 100, 100 } }, new int[][] { { 1, 1 } });
        // Loads follow capacity: 20 × 10/40 = 5 and 20 × 30/40 = 15.
        assertArrayEquals(new float[] { 5, 15 }, load[0]);

        // 12 over two nodes of 10 would put 6 on each, but the first demand's two instances of
        // 1.5 on node 0 hold only 3 beside the second demand's 2, which is placed on node 0 only
        load = MinCostFlowProblems.solveBalance(new float[] { 10, 10 }, new float[] { 10, 2 },
                new float[][] { { 1.5f, 100 }, { 100, 100 } }, new int[][] { { 2, 1 }, { 1, 0 } });
        assertArrayEquals(new float[] { 3, 7 }, load[0]);
        assertArrayEquals(new float[] { 2, 0 }, load[1]);
    }

    @Test
    void balanceOfTooMuchDemandThrows() {
        // 25 exceed the combined capacity of 20.
        assertThrows(NetworkFlowException.class, () -> MinCostFlowProblems.solveBalance(new float[] { 10, 10 },
                new float[] { 25 }, new float[][] { { 100, 100 } }, new int[][] { { 1, 1 } }));
    }
}
