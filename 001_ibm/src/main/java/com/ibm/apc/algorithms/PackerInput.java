/*
 * Public fields hold a packing problem: guest and host links, limits, overheads, placements,
 * per-member thickness, thresholds and resource counts.
 */
package com.ibm.apc.algorithms;

import com.ibm.apc.algorithms.packer.impl.PackerHelpers;

public class PackerInput 
{
    public int[][] guests; 
    public int[] host;
    public float[][] limit; 

    public float[][] overhead;
    public int[][] placement;
    public float[][][] thickness; //type elements at each member.
    public float[][] threshold;
    
    public int[] resourceCounts;
    
    public PackerInput()
    {
    	
    }
    
    /**
     * Fills every field from the source through PackerHelpers.copyArray.
     */
    public PackerInput(PackerInput input)
    {
    	guests = PackerHelpers.copyArray(input.guests);
        host = PackerHelpers.copyArray(input.host);
        limit = PackerHelpers.copyArray(input.limit); 
        overhead = PackerHelpers.copyArray(input.overhead);       
        placement = PackerHelpers.copyArray(input.placement);
        thickness = PackerHelpers.copyArray(input.thickness);
        threshold = PackerHelpers.copyArray(input.threshold);
        resourceCounts = PackerHelpers.copyArray(input.resourceCounts);    
    }
}
