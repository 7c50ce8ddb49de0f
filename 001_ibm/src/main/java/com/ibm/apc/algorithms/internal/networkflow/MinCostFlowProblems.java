package com.ibm.apc.algorithms.internal.networkflow;

/**
 * Placement problems solved as min cost flows.
 */
public class MinCostFlowProblems {

    /**
     * Load units per unit of the callers' loads.
     */
    static final double SCALE = 1000;

    /**
     * Each node's capacity is cut into this many segments of rising cost.
     */
    static final int SEGMENTS = 10;

    /**
     * Distributes each demand over the nodes it is placed on, at most
     * placement * thickness on a node and at most the capacity of each node,
     * so that the utilization (load / capacity) of the nodes is as even as the
     * placement allows: each node reaches the sink through segments of a
     * tenth of its capacity, each costing more than the one below.
     * @param loadDependentCapacity [N] capacity of each node
     * @param loadDependentDemand [D] each demand
     * @param thicknessLimits [D][N] maximum load of one instance
     * @param completePlacement [D][N] number of instances
     * @return [D][N] the load of each demand on each node
     * @throws NetworkFlowException if the demands do not fit
     */
    public static float[][] solveBalance(float[] loadDependentCapacity, float[] loadDependentDemand,
            float[][] thicknessLimits, int[][] completePlacement) {
        int noDemands = loadDependentDemand.length;
        int noNodes = loadDependentCapacity.length;
        // demands, nodes, segments of the nodes, sink
        int sink = noDemands + noNodes + noNodes * SEGMENTS;
        IntMinCostFlowNetwork network = new IntMinCostFlowNetwork(sink + 1);

        long total = 0;
        for (int d = 0; d < noDemands; d++) {
            long demand = Math.round(loadDependentDemand[d] * SCALE);
            network.setExcess(d, demand);
            total += demand;
            for (int node = 0; node < noNodes; node++) {
                if (completePlacement[d][node] > 0) {
                    network.addEdge(d, noDemands + node,
                            (long) Math.floor(completePlacement[d][node] * thicknessLimits[d][node] * SCALE), 0);
                }
            }
        }
        for (int node = 0; node < noNodes; node++) {
            long capacity = (long) Math.floor(loadDependentCapacity[node] * SCALE);
            for (int s = 0; s < SEGMENTS; s++) {
                int segment = noDemands + noNodes + node * SEGMENTS + s;
                long size = capacity * (s + 1) / SEGMENTS - capacity * s / SEGMENTS;
                network.addEdge(noDemands + node, segment, size, 0);
                network.addEdge(segment, sink, size, s + 1);
            }
        }
        network.setExcess(sink, -total);

        network.cost_scaling();

        float[][] result = new float[noDemands][noNodes];
        for (int d = 0; d < noDemands; d++) {
            for (int node = 0; node < noNodes; node++) {
                if (completePlacement[d][node] > 0) {
                    result[d][node] = (float) (network.getFlow(d, noDemands + node) / SCALE);
                }
            }
        }
        return result;
    }
}
