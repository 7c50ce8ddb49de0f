package com.ibm.apc.algorithms.packer.impl;

import com.ibm.apc.algorithms.packer.Packer;

public class PackerFactoryImpl implements Packer.PackerFactory {
    @Override
    public Packer make(final int[][] leavesToRootsOrderPerCluster, final int[] leftmostModifiedNodePerCluster,
            final float[][] instanceDistribution, final float[][] instanceMinimums, final float[][] usage,
            final float[][] capacity, final float[][] clusterDemand, final int[][] clusterIdealAllocation,
            final float[][][] nodeClusterLoadPlacement, final float[][] instanceCapacityUtilization) {
        return new VirtualizationPackerFractional(leavesToRootsOrderPerCluster, leftmostModifiedNodePerCluster,
                instanceDistribution, instanceMinimums, usage, capacity, clusterDemand,
                clusterIdealAllocation, nodeClusterLoadPlacement, instanceCapacityUtilization);
    }
    
    @Override
    public Packer make(final int[][] leavesToRootsOrderPerCluster, final int[] leftmostModifiedNodePerCluster,
            final float[][] instanceDistribution, final float[][] instanceMinimums, final float[][] usage,
            final float[][] capacity, final float[][] clusterDemand, final int[][] clusterIdealAllocation,
            final float[][][] nodeClusterLoadPlacement) {
        final float[][] instanceCapacityUtilization = new float[instanceDistribution.length][];
        for (int i = 0; i < instanceCapacityUtilization.length; i++) {
            instanceCapacityUtilization[i] = new float[instanceDistribution[i].length];
            for (int j = 0; j < instanceCapacityUtilization[i].length; j++) {
                instanceCapacityUtilization[i][j] = 1f;
            }
        }
        return new VirtualizationPackerFractional(leavesToRootsOrderPerCluster, leftmostModifiedNodePerCluster,
                instanceDistribution, instanceMinimums, usage, capacity, clusterDemand,
                clusterIdealAllocation, nodeClusterLoadPlacement, instanceCapacityUtilization);
    }
}
