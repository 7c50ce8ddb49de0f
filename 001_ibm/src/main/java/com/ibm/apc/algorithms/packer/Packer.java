package com.ibm.apc.algorithms.packer;

public interface Packer {
    public interface PackerFactory {
        public Packer make(int[][] leavesToRootsOrder, int[] leftmostModifiedNodePerCluster, float[][] distribution,
                float[][] usage, float[][] capacity, float[][] perClusterCapacity, float[][] demand, int[][] idealAlloc,
                float[][][] clusterLoadPlacement, float[][] utilization);

        public Packer make(int[][] leavesToRootsOrder, int[] leftmostModifiedNodePerCluster, float[][] distribution,
                float[][] usage, float[][] capacity, float[][] perClusterCapacity, float[][] demand, int[][] idealAlloc,
                float[][][] clusterLoadPlacement);
    }
    
    public boolean canPack(float[][] amounts, int[] limits);
    public void packLast();
    public float[][] getExpectedUsage();
    public float[][] getAllocation();
    public float[][][] getClusterLoadPlacement();
}
