/*
 * Extends the load distribution input with three float matrices, and deepCopy duplicates an
 * instance by running the copy constructor.
 */
package com.ibm.apc.algorithms;

import com.ibm.apc.algorithms.packer.impl.PackerHelpers;

public class LoadDistributionInputFractional extends LoadDistributionInput {

	public float rhomin[][];
	public float rhomax[][];
	public float underhead[][];

	public LoadDistributionInputFractional(
			LoadDistributionInputFractional original) {
		// Parent state is copied first, then each matrix is passed through
		// PackerHelpers.copyArray.
		super(original);
		this.rhomin = PackerHelpers.copyArray(original.rhomin);
		this.rhomax = PackerHelpers.copyArray(original.rhomax);
		this.underhead = PackerHelpers.copyArray(original.underhead);
	}

	public LoadDistributionInputFractional() {
	}

	@Override
	public LoadDistributionInputFractional deepCopy() {
		return new LoadDistributionInputFractional(this);
	}

}
