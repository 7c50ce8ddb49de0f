package com.ibm.apc.algorithms.packer.impl;

import com.ibm.apc.algorithms.packer.PackerForAPC;

public class PackerFactoryForAPCImpl implements PackerForAPC.PackerFactory {
    @Override
    public PackerForAPC make(final int[][] leavesToRootsOrderPerCluster, final int[] leftmostModifiedNodePerCluster,
            final float[][] instanceDistribution, final float[][] instanceMinimums, final float[][] usage,
            final float[][] capacity, final float[][] clusterDemand, final int[][] clusterIdealAllocation,
            final float[][][] nodeClusterLoadPlacement,final int[] maxDataPerInstanceGroupPerCluster,
            final float[][] maxDataPerInstanceGroupPerNode) {
        return new VirtualizationPackerForAPCFractional(leavesToRootsOrderPerCluster, leftmostModifiedNodePerCluster,
                instanceDistribution, instanceMinimums, usage, capacity, clusterDemand, 
                clusterIdealAllocation, nodeClusterLoadPlacement, maxDataPerInstanceGroupPerCluster, maxDataPerInstanceGroupPerNode);
    }
    
    @Override
    public PackerForAPC make(final int[][] leavesToRootsOrderPerCluster, final int[] leftmostModifiedNodePerCluster,
            final float[][] instanceDistribution, final float[][] instanceMinimums, final int[][] clusterIdealAllocation,
            final float[][][] nodeClusterLoadPlacement,final int[] maxDataPerInstanceGroupPerCluster, final float[][] maxDataPerInstanceGroupPerNode) {
        return new VirtualizationPackerForAPCNonFractional(leavesToRootsOrderPerCluster, leftmostModifiedNodePerCluster,
                instanceDistribution, instanceMinimums, clusterIdealAllocation, nodeClusterLoadPlacement, 
                maxDataPerInstanceGroupPerCluster, maxDataPerInstanceGroupPerNode);
    }
    
    @Override
    public PackerForAPC make(final int[][] leavesToRootsOrderPerCluster, final int[] leftmostModifiedNodePerCluster,
            final float[][] instanceDistribution, final float[][] instanceMinimums, final float[][] usage,
            final float[][] capacity, final float[][] clusterDemand, final int[][] clusterIdealAllocation,
            final float[][][] nodeClusterLoadPlacement, final int[] maxDataPerInstanceGroupPerCluster) {
        final float[][] instanceCapacityUtilization = new float[instanceDistribution.length][];
        for (int i = 0; i < instanceCapacityUtilization.length; i++) {
            instanceCapacityUtilization[i] = new float[instanceDistribution[i].length];
            for (int j = 0; j < instanceCapacityUtilization[i].length; j++) {
                instanceCapacityUtilization[i][j] = 1f;
            }
        }
        return new VirtualizationPackerForAPCFractional(leavesToRootsOrderPerCluster, leftmostModifiedNodePerCluster, 
               instanceDistribution, instanceMinimums, usage, capacity, clusterDemand, 
               clusterIdealAllocation, nodeClusterLoadPlacement, maxDataPerInstanceGroupPerCluster, instanceCapacityUtilization);
    }
}
