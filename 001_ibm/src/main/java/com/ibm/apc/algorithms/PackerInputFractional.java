/*
 * Adds three float matrices to load-distribution input and copies an instance through its copy
 * constructor, which hands inherited fields to the superclass and each matrix to
 * PackerHelpers.copyArray.
 */
package com.ibm.apc.algorithms;

import com.ibm.apc.algorithms.packer.impl.PackerHelpers;

/**
 * This extends the LoadDistributionInput with support for underload parameters.
 *
 */

public class PackerInputFractional extends LoadDistributionInput
{
    public float[][] rhomin; 
    public float[][] rhomax; //rhomax items: [k][t]
    public float[][] underhead;
    
    /**
     * Leaves all three matrices null.
     */
    public PackerInputFractional()
    {
    	
    }
    
    public PackerInputFractional(PackerInputFractional input)
    {
    	super(input);
    	rhomin = PackerHelpers.copyArray(input.rhomin);
    	rhomax = PackerHelpers.copyArray(input.rhomax);
    	underhead = PackerHelpers.copyArray(input.underhead);
    }
    
    /**
     * The covariant return type lets callers reach the three matrices without casting.
     */
    @Override
    public PackerInputFractional deepCopy()
    {
    	return new PackerInputFractional(this);
    }

}
