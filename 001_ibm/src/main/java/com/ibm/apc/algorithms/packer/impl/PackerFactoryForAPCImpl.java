/*
 * Builds APC packers: the overloads that carry rhomin, rhomax and underhead yield a
 * VirtualizationPackerForAPCFractional, and the one without them yields a
 * VirtualizationPackerForAPCNonFractional. Every argument is passed through unchanged, except that
 * the overload lacking threshold builds one first.
 */
package com.ibm.apc.algorithms.packer.impl;

import com.ibm.apc.algorithms.packer.PackerForAPC;

public class PackerFactoryForAPCImpl implements PackerForAPC.PackerFactory {
    @Override
    public PackerForAPC make(final int[][] guests, final int[] host,
            final float[][] limit, final float[][] rhomin, final float[][] rhomax,
            final float[][] overhead, final float[][] underhead, final int[][] placement,
            final float[][][] thickness,final int[] resourceCounts,
            final float[][] threshold) {
        return new VirtualizationPackerForAPCFractional(guests, host,
                limit, rhomin, rhomax, overhead, underhead, 
                placement, thickness, resourceCounts, threshold);
    }
    
    /**
     * Sole route to the non-fractional packer; it takes no rhomin, rhomax or underhead because
     * that constructor has no such parameters.
     */
    @Override
    public PackerForAPC make(final int[][] guests, final int[] host,
            final float[][] limit, final float[][] overhead, final int[][] placement,
            final float[][][] thickness,final int[] resourceCounts, final float[][] threshold) {
        return new VirtualizationPackerForAPCNonFractional(guests, host,
                limit, overhead, placement, thickness, 
                resourceCounts, threshold);
    }
    
    @Override
    public PackerForAPC make(final int[][] guests, final int[] host,
            final float[][] limit, final float[][] rhomin, final float[][] rhomax,
            final float[][] overhead, final float[][] underhead, final int[][] placement,
            final float[][][] thickness, final int[] resourceCounts) {
        // The default threshold mirrors the shape of limit with every entry 1f, so a limit of 2
        // rows of 3 gives a 2x3 matrix of ones; the same fractional constructor as in the first
        // overload then receives it.
        final float[][] threshold = new float[limit.length][];
        for (int i = 0; i < threshold.length; i++) {
            threshold[i] = new float[limit[i].length];
            for (int j = 0; j < threshold[i].length; j++) {
                threshold[i][j] = 1f;
            }
        }
        return new VirtualizationPackerForAPCFractional(guests, host, 
               limit, rhomin, rhomax, overhead, underhead, 
               placement, thickness, resourceCounts, threshold);
    }
}
