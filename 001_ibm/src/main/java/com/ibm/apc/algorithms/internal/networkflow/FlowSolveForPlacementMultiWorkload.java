package com.ibm.apc.algorithms.internal.networkflow;

/**
 * Distributes the load of workloads, each made of several elements, over the
 * root nodes the elements are placed on so that the total load is maximal:
 * source -> workloads -> elements -> root nodes -> sink. Loads are whole
 * units: bounds are rounded down.
 */
public class FlowSolveForPlacementMultiWorkload {

    int[][][] placement;

    float[][] minAlloc;

    float[] utilization;

    float[][] maxAlloc;

    float[] groupMax;

    float[] loadDependentCapacity;

    float[][][] thickness;

    /**
     * @param placement [w][m][root] number of instances of element m of workload w on each root node
     * @param minAlloc [w][m] lower bound of the load of each element
     * @param utilization [w] lower bound of the load of each workload
     * @param maxAlloc [w][m] upper bound of the load of each element
     * @param groupMax [w] upper bound of the load of each workload
     * @param loadDependentCapacity [root] capacity of each root node
     * @param thickness [w][m][root] upper bound of the load of each element on each root node
     */
    public FlowSolveForPlacementMultiWorkload(int[][][] placement, float[][] minAlloc, float[] utilization,
            float[][] maxAlloc, float[] groupMax, float[] loadDependentCapacity, float[][][] thickness) {
        this.placement = placement;
        this.minAlloc = minAlloc;
        this.utilization = utilization;
        this.maxAlloc = maxAlloc;
        this.groupMax = groupMax;
        this.loadDependentCapacity = loadDependentCapacity;
        this.thickness = thickness;
    }

    /**
     * @return [w][m][root] the load of each element on each root node
     * @throws NetworkFlowException if the lower bounds cannot be met
     */
    public float[][][] solve() {
        int noRoots = loadDependentCapacity.length;
        int[][] elementNode = new int[placement.length][];
        int noNodes = 1 + placement.length;
        for (int w = 0; w < placement.length; w++) {
            elementNode[w] = new int[placement[w].length];
            for (int m = 0; m < placement[w].length; m++) {
                elementNode[w][m] = noNodes++;
            }
        }
        int firstRoot = noNodes;
        int sink = firstRoot + noRoots;
        IntMaxFlowNetwork network = new IntMaxFlowNetwork(sink + 1);

        for (int w = 0; w < placement.length; w++) {
            addEdge(network, 0, w + 1, groupMax[w], utilization[w]);
            for (int m = 0; m < placement[w].length; m++) {
                addEdge(network, w + 1, elementNode[w][m], maxAlloc[w][m], minAlloc[w][m]);
                for (int r = 0; r < noRoots; r++) {
                    if (placement[w][m][r] > 0) {
                        network.addEdge(elementNode[w][m], firstRoot + r, floor(thickness[w][m][r]), 0);
                    }
                }
            }
        }
        for (int r = 0; r < noRoots; r++) {
            network.addEdge(firstRoot + r, sink, floor(loadDependentCapacity[r]), 0);
        }

        network.preflow_push();

        float[][][] result = new float[placement.length][][];
        long[] rootLoad = new long[noRoots];
        for (int w = 0; w < placement.length; w++) {
            result[w] = new float[placement[w].length][noRoots];
            long workloadLoad = 0;
            for (int m = 0; m < placement[w].length; m++) {
                long elementLoad = 0;
                for (int r = 0; r < noRoots; r++) {
                    if (placement[w][m][r] > 0) {
                        long load = network.getFlow(elementNode[w][m], firstRoot + r);
                        result[w][m][r] = load;
                        elementLoad += load;
                        rootLoad[r] += load;
                    }
                }
                FlowSolveForPlacement.checkConservation(elementLoad, network.getFlow(w + 1, elementNode[w][m]));
                workloadLoad += network.getFlow(w + 1, elementNode[w][m]);
            }
            FlowSolveForPlacement.checkConservation(workloadLoad, network.getFlow(0, w + 1));
        }
        for (int r = 0; r < noRoots; r++) {
            FlowSolveForPlacement.checkConservation(rootLoad[r], network.getFlow(firstRoot + r, sink));
        }
        return result;
    }

    private static void addEdge(IntMaxFlowNetwork network, int startNode, int endNode, float max, float min) {
        if (floor(min) > floor(max)) {
            throw new NetworkFlowException("Min flow " + min + " exceeds capacity " + max + " on edge " + startNode
                    + " -> " + endNode);
        }
        network.addEdge(startNode, endNode, floor(max), 0, floor(min));
    }

    private static long floor(float value) {
        return (long) Math.floor(value);
    }
}
