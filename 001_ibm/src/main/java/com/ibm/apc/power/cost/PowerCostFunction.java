package com.ibm.apc.power.cost;

/**
 * Supplies the costs associated with an allocation of power to a power
 * consumer.
 */
public interface PowerCostFunction {
	/**
	 * The cost associated with allocation {@code powerInMW} for this power
	 * requesting element, ignorant of other set up and running costs.
	 * <b>Note for the linear implementation:</b> (d/dx)costToStart(x) is assumed to
	 * bear no relation to costOfPower(y) (in particular the edge at zero …).
	 * @param powerInMW
	 */
	public float costOfPower(final float powerInMW);
	
	/**
	 * The cost of this power consumer starting up.
	 * @return
	 */
	public float costToStart();
	
	/**
	 * @see PowerCostFunction#costToStart()
	 * @see PowerCostFunction#costOfPower(float)
	 * @param allocation
	 * 
	 * @return costToStart() + costOfPower(allocation)
	 */
	public float totalCost(final float allocation);
	
	/**
	 * Gets the derivative of the cost of power given the amount of allocation.
	 * 
	 * @param allocation
	 * @return the derivative of the cost of power with respect to the allocation.
	 * @see PowerCostFunction#costOfPower(float)
	 */
	public float derivative(final float allocation);
}
