package com.ibm.apc.algorithms.internal.networkflow;

import com.ibm.apc.algorithms.HeapSort;

import java.util.Arrays;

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
     * placement allows, to the load unit: each node reaches the sink through
     * segments of a tenth of its capacity, each costing more than the one
     * below, then load is moved between nodes while that evens them out.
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
        long[][] limit = new long[noDemands][noNodes];
        long[] capacity = new long[noNodes];

        long total = 0;
        for (int d = 0; d < noDemands; d++) {
            long demand = Math.round(loadDependentDemand[d] * SCALE);
            network.setExcess(d, demand);
            total += demand;
            for (int node = 0; node < noNodes; node++) {
                if (completePlacement[d][node] > 0) {
                    limit[d][node] = (long) Math.floor(completePlacement[d][node] * thicknessLimits[d][node] * SCALE);
                    network.addEdge(d, noDemands + node, limit[d][node], 0);
                }
            }
        }
        for (int node = 0; node < noNodes; node++) {
            capacity[node] = (long) Math.floor(loadDependentCapacity[node] * SCALE);
            for (int s = 0; s < SEGMENTS; s++) {
                int segment = noDemands + noNodes + node * SEGMENTS + s;
                long size = capacity[node] * (s + 1) / SEGMENTS - capacity[node] * s / SEGMENTS;
                network.addEdge(noDemands + node, segment, size, 0);
                network.addEdge(segment, sink, size, s + 1);
            }
        }
        network.setExcess(sink, -total);

        network.cost_scaling();

        long[][] flow = new long[noDemands][noNodes];
        long[] load = new long[noNodes];
        for (int d = 0; d < noDemands; d++) {
            for (int node = 0; node < noNodes; node++) {
                flow[d][node] = network.getFlow(d, noDemands + node);
                load[node] += flow[d][node];
            }
        }
        while (moveLoad(flow, limit, load, capacity)) {
            // until no move evens out two nodes
        }

        float[][] result = new float[noDemands][noNodes];
        for (int d = 0; d < noDemands; d++) {
            for (int node = 0; node < noNodes; node++) {
                result[d][node] = (float) (flow[d][node] / SCALE);
            }
        }
        return result;
    }

    /**
     * Moves load from the most utilized node that can even out with another
     * to the node it evens out with most, along a path of demands that each
     * hand load on from one node to the next, by as much as evens out the two
     * nodes to the load unit and the path allows.
     * @param flow [D][N] the load of each demand on each node
     * @param limit [D][N] the most load of each demand on each node
     * @param load [N] the load of each node
     * @param capacity [N] the capacity of each node
     * @return whether load was moved
     */
    static boolean moveLoad(long[][] flow, long[][] limit, long[] load, long[] capacity) {
        int noNodes = load.length;
        float[] utilization = new float[noNodes];
        for (int node = 0; node < noNodes; node++) {
            utilization[node] = (float) load[node] / capacity[node];
        }
        int[] order = HeapSort.sortNonDecreasing(utilization);
        for (int o = noNodes - 1; o >= 0; o--) {
            int from = order[o];
            // breadth first search of the nodes that load of node from can reach
            int[] pred = new int[noNodes];
            int[] predDemand = new int[noNodes];
            Arrays.fill(pred, -1);
            pred[from] = from;
            int[] queue = new int[noNodes];
            int tail = 0;
            queue[tail++] = from;
            for (int head = 0; head < tail; head++) {
                int node = queue[head];
                for (int d = 0; d < flow.length; d++) {
                    for (int next = 0; next < noNodes; next++) {
                        if (flow[d][node] > 0 && pred[next] < 0 && flow[d][next] < limit[d][next]) {
                            pred[next] = node;
                            predDemand[next] = d;
                            queue[tail++] = next;
                        }
                    }
                }
            }
            // the load that evens out both utilizations, to be more than half a unit
            int to = from;
            double even = 0.5;
            for (int i = 1; i < tail; i++) {
                int node = queue[i];
                double nodeEven = ((double) load[from] * capacity[node] - (double) load[node] * capacity[from])
                        / (capacity[from] + capacity[node]);
                if (nodeEven > even) {
                    to = node;
                    even = nodeEven;
                }
            }
            if (to != from) {
                long delta = (long) Math.ceil(even - 0.5);
                for (int node = to; node != from; node = pred[node]) {
                    delta = Math.min(delta, Math.min(flow[predDemand[node]][pred[node]],
                            limit[predDemand[node]][node] - flow[predDemand[node]][node]));
                }
                for (int node = to; node != from; node = pred[node]) {
                    flow[predDemand[node]][pred[node]] -= delta;
                    flow[predDemand[node]][node] += delta;
                }
                load[from] -= delta;
                load[to] += delta;
                return true;
            }
        }
        return false;
    }
}
