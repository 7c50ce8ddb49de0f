/*
 * Adds only a constructor that forwards all ten arguments unchanged to
 * VirtualizationPackerFractional, so it inherits every behavior of that class as is.
 */
package com.ibm.apc.algorithms.packer.impl;

public class VirtualizationPacker extends VirtualizationPackerFractional {
    public VirtualizationPacker(final int[][] guests, final int[] host,
            final float[][] limit, final float[][] rhomin, final float[][] rhomax,
            final float[][] overhead, final float[][] underhead, final int[][] placement,
            final float[][][] thickness, final float[][] threshold) {
        super(guests, host,
                limit, rhomin, rhomax, overhead, underhead,
                placement, thickness, threshold);
    }
}
