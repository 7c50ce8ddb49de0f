package com.ibm.apc.algorithms.packer.impl;

public class VirtualizationPacker extends VirtualizationPackerFractional {
    public VirtualizationPacker(final int[][] leavesToRootsOrderPerCluster, final int[] leftmostModifiedNodePerCluster,
            final float[][] instanceDistribution, final float[][] instanceMinimums, final float[][] usage,
            final float[][] capacity, final float[][] clusterDemand, final int[][] clusterIdealAllocation,
            final float[][][] nodeClusterLoadPlacement, final float[][] instanceCapacityUtilization) {
        super(leavesToRootsOrderPerCluster, leftmostModifiedNodePerCluster,
                instanceDistribution, instanceMinimums, usage, capacity, clusterDemand,
                clusterIdealAllocation, nodeClusterLoadPlacement, instanceCapacityUtilization);
    }
}
