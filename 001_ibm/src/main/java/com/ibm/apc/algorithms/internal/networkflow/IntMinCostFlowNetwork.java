package com.ibm.apc.algorithms.internal.networkflow;

import java.util.LinkedList;

public class IntMinCostFlowNetwork extends IntMaxFlowNetwork {

    // ////////////////////////////////////////////////////////
    // Data structure initializing constructor
    // ////////////////////////////////////////////////////////
    public IntMinCostFlowNetwork(int noNodes) throws NetworkFlowException {
        super(noNodes);
        // Supplies and demands are set with setExcess: no node has an
        // unlimited supply.
        excess[sourceId] = 0;
    }

    /**
     * Sets the supply (positive value) or the demand (negative value) of a node.
     * @param node the node
     * @param value its supply or demand
     */
    public void setExcess(int node, long value) {
        excess[node] = value;
    }

    // ////////////////////////////////////////////////////////
    // Min cost flow algorithm methods.
    // ////////////////////////////////////////////////////////

    /**
     * Find the flow of minimum total cost that meets the supply and demand
     * of every node within the lower bounds and capacities of the edges.
     * Successive shortest paths: the supply is sent along cheapest residual
     * paths until every demand is met.
     * @throws NetworkFlowException if there is no such flow
     */
    public void cost_scaling() {

        removeLowerBounds();

        long[] dist = new long[noNodes];
        int[] pred = new int[noNodes];
        for (int end = computeShortestPaths(dist, pred); end >= 0; end = computeShortestPaths(dist, pred)) {
            long deltaFlow = -excess[end];
            int node = end;
            while (pred[node] >= 0) {
                deltaFlow = Math.min(deltaFlow, residuals[pred[node]][node]);
                node = pred[node];
            }
            deltaFlow = Math.min(deltaFlow, excess[node]);
            for (node = end; pred[node] >= 0; node = pred[node]) {
                pushFlow(pred[node], node, deltaFlow);
            }
        }

        for (int node = 0; node < noNodes; node++) {
            if (excess[node] != 0) {
                throw new NetworkFlowException("No feasible flow: node " + node + " keeps excess " + excess[node]);
            }
        }
    }

    /**
     * Bellman-Ford over the edges with residual capacity, from all nodes
     * with supply left.
     * @param dist receives the cost of the cheapest path to each node
     * @param pred receives the predecessor of each node on that path, -1 at its start
     * @return the nearest node with demand left, or -1 if none is reachable
     */
    int computeShortestPaths(long[] dist, int[] pred) {

        for (int node = 0; node < noNodes; node++) {
            dist[node] = excess[node] > 0 ? 0 : Long.MAX_VALUE;
            pred[node] = -1;
        }

        boolean changed = true;
        for (int round = 0; changed; round++) {
            if (round > noNodes) {
                throw new NetworkFlowException("Negative cost cycle");
            }
            changed = false;
            for (int node = 0; node < noNodes; node++) {
                if (dist[node] == Long.MAX_VALUE) {
                    continue;
                }
                LinkedList<Integer> neighbors = outboundEdges[node];
                for (Integer nextNodeInt : neighbors) {
                    int nextNode = nextNodeInt;
                    if (residuals[node][nextNode] > 0 && dist[node] + costs[node][nextNode] < dist[nextNode]) {
                        dist[nextNode] = dist[node] + costs[node][nextNode];
                        pred[nextNode] = node;
                        changed = true;
                    }
                }
            }
        }

        int end = -1;
        for (int node = 0; node < noNodes; node++) {
            if (excess[node] < 0 && dist[node] != Long.MAX_VALUE && (end < 0 || dist[node] < dist[end])) {
                end = node;
            }
        }
        return end;
    }
}
