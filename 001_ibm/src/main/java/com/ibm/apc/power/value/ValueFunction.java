package com.ibm.apc.power.value;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

/**
 * Models a value function for a power consumer.
 */
public interface ValueFunction {
	/**
	 * Gets the current value for the allocation.
	 * 
	 * @param ud
	 * @param allocation
	 * @return value, a scalar value, at the given allocation.
	 * @see UtilityFunctionClosedLoop
	 */
	public float getValue(UtilityFunction ud, float allocation);
	
	/**
	 * Gets the derivative at "allocation"
	 * @param ud
	 * @param allocation
	 * @return
	 */
	public float getAllocationDerivative(UtilityFunction ud, float allocation);
    
	/**
	 * Gets the utility at "allocation"
	 * @param ud
	 * @param allocation
	 * @return
	 */
	public float getUtility(UtilityFunction ud, float allocation);
}
