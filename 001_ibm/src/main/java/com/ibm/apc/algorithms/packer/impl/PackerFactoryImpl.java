/*
 * Creates VirtualizationPackerFractional instances and hands every matrix straight to the
 * constructor; when no threshold is given, it substitutes one shaped like limit and filled with
 * 1f.
 */
package com.ibm.apc.algorithms.packer.impl;

import com.ibm.apc.algorithms.packer.Packer;

public class PackerFactoryImpl implements Packer.PackerFactory {
    @Override
    public Packer make(final int[][] guests, final int[] host,
            final float[][] limit, final float[][] rhomin, final float[][] rhomax,
            final float[][] overhead, final float[][] underhead, final int[][] placement,
            final float[][][] thickness, final float[][] threshold) {
        return new VirtualizationPackerFractional(guests, host,
                limit, rhomin, rhomax, overhead, underhead,
                placement, thickness, threshold);
    }
    
    @Override
    public Packer make(final int[][] guests, final int[] host,
            final float[][] limit, final float[][] rhomin, final float[][] rhomax,
            final float[][] overhead, final float[][] underhead, final int[][] placement,
            final float[][][] thickness) {
        // Row count and row lengths come from limit, so limit rows of length 4 and 2 yield
        // threshold rows {1,1,1,1} and {1,1}; a null limit or limit row throws
        // NullPointerException here.
        final float[][] threshold = new float[limit.length][];
        for (int i = 0; i < threshold.length; i++) {
            threshold[i] = new float[limit[i].length];
            for (int j = 0; j < threshold[i].length; j++) {
                threshold[i][j] = 1f;
            }
        }
        return new VirtualizationPackerFractional(guests, host,
                limit, rhomin, rhomax, overhead, underhead,
                placement, thickness, threshold);
    }
}
