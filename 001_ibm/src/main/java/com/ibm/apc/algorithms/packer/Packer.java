/*
 * Defines a packer contract and a nested factory whose two make overloads differ only in the
 * trailing threshold matrix; PackerFactoryImpl builds the same fractional packer from either,
 * filling an absent threshold with 1f entries.
 */
package com.ibm.apc.algorithms.packer;

public interface Packer {
    public interface PackerFactory {
        public Packer make(int[][] guests, int[] host, float[][] limit,
                float[][] rhomin, float[][] rhomax, float[][] overhead, float[][] underhead, int[][] placement,
                float[][][] thickness, float[][] threshold);

        public Packer make(int[][] guests, int[] host, float[][] limit,
                float[][] rhomin, float[][] rhomax, float[][] overhead, float[][] underhead, int[][] placement,
                float[][][] thickness);
    }
    
    public boolean canPack(float[][] loads, int[] clusters);
    public void packLast();
    public float[][] getExpectedUsage();
    public float[][] getAllocation();
    public float[][][] getClusterLoadPlacement();
}
