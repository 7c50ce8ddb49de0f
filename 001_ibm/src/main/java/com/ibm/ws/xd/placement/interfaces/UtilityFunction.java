package com.ibm.ws.xd.placement.interfaces;

import java.io.Serializable;

/**
 * Maps the allocation given to an application to the utility it reaches,
 * and back.
 */
public interface UtilityFunction extends Serializable {
	/**
	 * Gets the utility reached at "allocation"
	 * @param allocation
	 * @return utility at the given allocation.
	 */
	public float getUtility(float allocation);

	/**
	 * Gets the allocation that reaches "utility"; the inverse of getUtility.
	 * @param utility
	 * @return allocation, possibly Float.POSITIVE_INFINITY.
	 */
	public float getAllocation(float utility);

	/**
	 * Gets the allocation beyond which the utility no longer grows.
	 * @return maximum useful allocation.
	 */
	public float getMaxAllocation();

	/**
	 * Gets the derivative of the allocation at "utility"
	 * @param utility
	 * @return
	 */
	public float getAllocationDerivative(float utility);

	/**
	 * Gets the demand factor of this utility function.
	 * @return
	 */
	public float getDemandFactor();

	/**
	 * A longer description than toString.
	 * @return
	 */
	public String verboseToString();
}
