package com.ibm.apc.algorithms.packer;

public interface PackerForAPC extends Packer {
    public interface PackerFactory {
        public PackerForAPC make(int[][] leavesToRootsOrderPerCluster,int[] leftmostModifiedNodePerCluster,
                float[][] instanceDistribution,float[][] instanceMinimums,float[][] usage, 
                float[][] capacity, float[][] clusterDemand, int[][] clusterIdealAllocation,
                float[][][] nodeClusterLoadPlacement, int[] maxDataPerInstanceGroupPerCluster, float[][] maxDataPerInstanceGroupPerNode);
        
        public PackerForAPC make(int[][] leavesToRootsOrderPerCluster,int[] leftmostModifiedNodePerCluster,
                float[][] instanceDistribution,float[][] instanceMinimums,float[][] usage, 
                float[][] capacity, float[][] clusterDemand, int[][] clusterIdealAllocation,
                float[][][] nodeClusterLoadPlacement, int[] maxDataPerInstanceGroupPerCluster);
        
        public PackerForAPC make(int[][] leavesToRootsOrderPerCluster,int[] leftmostModifiedNodePerCluster,
                float[][] instanceDistribution,float[][] instanceMinimums,int[][] clusterIdealAllocation,
                float[][][] nodeClusterLoadPlacement,int[] maxDataPerInstanceGroupPerCluster, float[][] maxDataPerInstanceGroupPerNode);
    }
    
    public float[] computeAvailableIncrement(int cluster);
    public float[] computeAvailableIncrementOnNode(int cluster, int node);
    public void pack(int clusterId, float[] proposedClusterIncrement, float minimumVariationPerInstanceGroup[]);
    public void pack(int clusterId, float[] proposedClusterIncrement, int minimumVariationPerInstanceGroup);
    public float[][] getClusterAllocation();
}
