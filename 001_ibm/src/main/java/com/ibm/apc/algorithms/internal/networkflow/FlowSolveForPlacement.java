package com.ibm.apc.algorithms.internal.networkflow;

/**
 * Distributes the load of applications over the nodes they are placed on so
 * that the total load is maximal: source -> applications -> nodes -> sink.
 * Loads are whole units: lower bounds are rounded up, upper bounds down.
 */
public class FlowSolveForPlacement {

    int[][] placement;

    float[] maxAllocation;

    float[] loadDependentCapacity;

    float[] minAllocation;

    float[][] minLoadDependentDemandPerInstance;

    /**
     * @param placement number of instances of each application on each node
     * @param maxAllocation upper bound of the load of each application
     * @param loadDependentCapacity capacity of each node
     * @param minAllocation lower bound of the load of each application
     * @param minLoadDependentDemandPerInstance lower bound of the load of each instance
     */
    public FlowSolveForPlacement(int[][] placement, float[] maxAllocation, float[] loadDependentCapacity,
            float[] minAllocation, float[][] minLoadDependentDemandPerInstance) {
        this.placement = placement;
        this.maxAllocation = maxAllocation;
        this.loadDependentCapacity = loadDependentCapacity;
        this.minAllocation = minAllocation;
        this.minLoadDependentDemandPerInstance = minLoadDependentDemandPerInstance;
    }

    public FlowSolveForPlacement(int[][] placement, float[] maxAllocation, float[] loadDependentCapacity,
            float[][] minLoadDependentDemandPerInstance) {
        this(placement, maxAllocation, loadDependentCapacity, new float[placement.length],
                minLoadDependentDemandPerInstance);
    }

    /**
     * @return the load of each application on each node
     * @throws NetworkFlowException if the lower bounds cannot be met
     */
    public float[][] solve() {
        int noApps = placement.length;
        int noHosts = loadDependentCapacity.length;
        int sink = noApps + noHosts + 1;
        IntMaxFlowNetwork network = new IntBipartiteMaxFlowNetwork(sink + 1);

        for (int app = 0; app < noApps; app++) {
            long max = (long) Math.floor(maxAllocation[app]);
            long min = (long) Math.ceil(minAllocation[app]);
            if (min > max) {
                throw new NetworkFlowException("Min allocation " + minAllocation[app] + " of application " + app
                        + " exceeds its max allocation " + maxAllocation[app]);
            }
            network.addEdge(0, app + 1, max, 0, min);
            for (int host = 0; host < noHosts; host++) {
                if (placement[app][host] > 0) {
                    network.addEdge(app + 1, noApps + 1 + host, (long) Math.floor(loadDependentCapacity[host]), 0,
                            (long) Math.ceil(placement[app][host] * minLoadDependentDemandPerInstance[app][host]));
                }
            }
        }
        for (int host = 0; host < noHosts; host++) {
            network.addEdge(noApps + 1 + host, sink, (long) Math.floor(loadDependentCapacity[host]), 0);
        }

        network.preflow_push();

        float[][] result = new float[noApps][noHosts];
        long[] hostLoad = new long[noHosts];
        for (int app = 0; app < noApps; app++) {
            long appLoad = 0;
            for (int host = 0; host < noHosts; host++) {
                if (placement[app][host] > 0) {
                    long load = network.getFlow(app + 1, noApps + 1 + host);
                    result[app][host] = load;
                    appLoad += load;
                    hostLoad[host] += load;
                }
            }
            checkConservation(appLoad, network.getFlow(0, app + 1));
        }
        for (int host = 0; host < noHosts; host++) {
            checkConservation(hostLoad[host], network.getFlow(noApps + 1 + host, sink));
        }
        return result;
    }

    /**
     * A lower bound that the flow could not meet leaves a node with less
     * inflow than outflow.
     */
    static void checkConservation(long outflow, long inflow) {
        if (outflow != inflow) {
            throw new NetworkFlowException("Min flow cannot be satisfied: inflow " + inflow + " outflow " + outflow);
        }
    }
}
