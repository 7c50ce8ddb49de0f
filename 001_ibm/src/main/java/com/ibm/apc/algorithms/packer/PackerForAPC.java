/*
 * Extends the packer contract with per-cluster calls that compute an available increment and then
 * pack a proposed increment, either spread by an availableIncrement array or aimed at one node.
 * PackerFactoryForAPCImpl sends the overloads that take rhomin, rhomax and underhead to the
 * fractional packer and the shortest one to the non-fractional packer.
 */
package com.ibm.apc.algorithms.packer;

public interface PackerForAPC extends Packer {
    public interface PackerFactory {
        public PackerForAPC make(int[][] guests,int[] host,
                float[][] limit,float[][] rhomin,float[][] rhomax, 
                float[][] overhead, float[][] underhead, int[][] placement,
                float[][][] thickness, int[] resourceCounts, float[][] threshold);
        
        public PackerForAPC make(int[][] guests,int[] host,
                float[][] limit,float[][] rhomin,float[][] rhomax, 
                float[][] overhead, float[][] underhead, int[][] placement,
                float[][][] thickness, int[] resourceCounts);
        
        public PackerForAPC make(int[][] guests,int[] host,
                float[][] limit,float[][] overhead,int[][] placement,
                float[][][] thickness,int[] resourceCounts, float[][] threshold);
    }
    
    public float[] computeAvailableIncrement(int cluster);
    public float[] computeAvailableIncrementOnNode(int cluster, int node);
    /**
     * In the implementations here, both arrays are indexed by resource and need at least
     * resourceCounts[clusterId] entries.
     */
    public void pack(int clusterId, float[] proposedClusterIncrement, float availableIncrement[]);
    public void pack(int clusterId, float[] proposedClusterIncrement, int node);
    public float[][] getClusterAllocation();
}
