/*
 * Makes independent copies of primitive int, float and boolean arrays of one to four dimensions,
 * and also overwrites existing arrays in place. Each copyArray overload allocates a new outer
 * array and fills each slot by calling the overload one dimension lower, ending in
 * System.arraycopy on the innermost rows. The copyContent overloads follow the same recursion but
 * allocate nothing and write into the target arrays the caller supplies.
 */
package com.ibm.apc.algorithms.packer.impl;

public class PackerHelpers {
    /**
     * A null input returns null instead of throwing, and an empty array gives a new empty array.
     */
    public static int[] copyArray(final int[] in) {
        if(null == in)
            return null;
        final int[] out = new int[in.length];
        System.arraycopy(in, 0, out, 0, in.length);
        return out;
    }
    
    public static float[] copyArray(final float[] a) {
        if(null == a) {
            return null;
        }
        float[] outA = new float[a.length];
        System.arraycopy(a, 0, outA, 0, a.length);
        return outA;
    }
    
    public static boolean[] copyArray(final boolean[] in) {
        if(null == in)
            return null;
        final boolean[] out = new boolean[in.length];
        System.arraycopy(in, 0, out, 0, in.length);
        return out;
    }
    
    /**
     * Copies each row through the one-dimensional overload, so rows keep their own lengths and a
     * null row stays null. For example, {{1,2},null} becomes a new outer array holding a new {1,2}
     * and null, and it shares no row with the input.
     */
    public static int[][] copyArray(final int[][] in) {
        if(null == in)
            return null;
        final int[][] out = new int[in.length][];
        for(int i=0;i<in.length;i++) {
            out[i] = PackerHelpers.copyArray(in[i]);
        }
        return out;
    }
    
    public static float[][] copyArray(final float[][] a) {
        if(null == a) {
            return null;
        }
        float[][] outA = new float[a.length][];
        for(int i=0;i<a.length;i++) {
            outA[i] = PackerHelpers.copyArray(a[i]);
        }
        return outA;
    }
    
    public static boolean[][] copyArray(final boolean[][] in) {
        if(null == in)
            return null;
        final boolean[][] out = new boolean[in.length][];
        for(int i=0;i<in.length;i++) {
            out[i] = PackerHelpers.copyArray(in[i]);
        }
        return out;
    }
    
    public static float[][][] copyArray(final float[][][] a) {
        if(null == a) {
            return null;
        }
        float[][][] outA = new float[a.length][][];
        for(int i=0;i<a.length;i++) {
            outA[i] = PackerHelpers.copyArray(a[i]);
        }
        return outA;
    }

    /**
     * The target must be at least from.length long, or System.arraycopy throws
     * IndexOutOfBoundsException. A null argument throws NullPointerException. Target elements past
     * from.length keep their old values.
     */
    public static void copyContent(int[] from, int[] to) {
        System.arraycopy(from, 0, to, 0, from.length);
    }

    public static void copyContent(float[] from, float[] to) {
        System.arraycopy(from, 0, to, 0, from.length);
    }

    public static void copyContent(boolean[] from, boolean[] to) {
        System.arraycopy(from, 0, to, 0, from.length);
    }

    /**
     * Loops only over the rows of from, so each to[i] must already exist and be at least as long
     * as from[i]. Any extra rows in to stay unchanged.
     */
    public static void copyContent(int[][] from, int[][] to) {
        for(int i=0;i<from.length;i++) {
            PackerHelpers.copyContent(from[i],to[i]);
        }
    }

    public static void copyContent(float[][] from, float[][] to) {
        for (int i = 0; i < from.length; i++) {
            PackerHelpers.copyContent(from[i], to[i]);
        }
    }

    public static void copyContent(boolean[][] from, boolean[][] to) {
        for(int i=0;i<from.length;i++) {
            PackerHelpers.copyContent(from[i],to[i]);
        }
    }
    
    public static void copyContent(float[][][] from, float[][][] to) {
        for (int i = 0; i < from.length; i++) {
            PackerHelpers.copyContent(from[i], to[i]);
        }
    }
    
    public static int[][][] copyArray(final int[][][] in) {
        if(null == in)
            return null;
        final int[][][] out = new int[in.length][][];
        for(int i=0;i<in.length;i++) {
            out[i] = PackerHelpers.copyArray(in[i]);
        }
        return out;
    }
    
    /**
     * Recurses through the three-dimensional float overload, so every level down to the innermost
     * rows is newly allocated.
     */
    public static float[][][][] copyArray(final float[][][][] in) {
        if(null == in)
            return null;
        final float[][][][] out = new float[in.length][][][];
        for(int i=0;i<in.length;i++) {
            out[i] = PackerHelpers.copyArray(in[i]);
        }
        return out;
    }
}
