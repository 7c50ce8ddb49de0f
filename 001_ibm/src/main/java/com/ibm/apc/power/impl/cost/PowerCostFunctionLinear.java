package com.ibm.apc.power.impl.cost;

import com.ibm.apc.power.cost.PowerCostFunction;

import java.util.Objects;

/**
 * Implements a linear cost to an allocation of power.  The allocation is
 * limited by a maximum (supplied through the constructor) above which the cost
 * stays constant.
 * @see PowerCostFunction
 */
public class PowerCostFunctionLinear implements PowerCostFunction {
    /**
     * @see PowerCostFunction#costToStart()
     */
    private final float costToStart;
    /**
     * @see PowerCostFunction#costOfPower(float)
     */
    private final float slope;
    /**
     * @see PowerCostFunction#costOfPower(float)
     */
    private final float maxCPU;
    
    /**
     * Constructor.  Instances of this class are value objects with no
     * methods to alter their state.
     * 
     * @param costToStart
     * @param slope
     * @param maxCPU
     */
    public PowerCostFunctionLinear(final float costToStart,
                                   final float slope,
                                   final float maxCPU) {
        this.costToStart = costToStart;
        this.slope = slope;
        this.maxCPU = maxCPU;
    }
    
    /**
     * @see PowerCostFunction#costOfPower(float)
     */
    public float costOfPower(final float allocation) {
        // Cost rises with slope only up to maxCPU, then stays flat. For example, with slope 2 and
        // maxCPU 10, allocation 4 costs 8 and allocation 15 costs 20. A NaN allocation fails the
        // comparison and gets the capped cost.
        if (allocation <= maxCPU)
            return slope * allocation;
        else
            return slope * maxCPU;
    }

    /**
     * @see PowerCostFunction#costToStart()
     */
    public float costToStart() {
        return costToStart;
    }

    /**
     * @see PowerCostFunction#costToStart()
     * @see PowerCostFunction#costOfPower(float)
     */
    public float totalCost(final float allocation) {
        // The start cost is charged even at zero allocation. For example, costToStart 5 and
        // allocation 0 give 5.
        return costToStart() + costOfPower(allocation);
    }

    @Override
	public boolean equals(final Object other) {
        boolean result = false;
        
        if (other instanceof PowerCostFunctionLinear) {
            final PowerCostFunctionLinear linAlt = (PowerCostFunctionLinear)other;

            // All three fields are compared with exact float equality, and hashCode hashes the
            // same three fields.
            result = linAlt.costToStart == costToStart && linAlt.slope == slope
                && linAlt.maxCPU == maxCPU;
        }
        
        return result;
    }

    @Override
    public int hashCode() {
        return Objects.hash(costToStart, slope, maxCPU);
    }

    /**
     * @see PowerCostFunction#derivative(float)
     */
	public float derivative(final float allocation) {
		// For the linear power cost function this is defined as a simple 
		// gradient of the line between zero nit cost and maximum allocation 
		// & cost.
		return slope;
	}

	@Override
	public String toString() {
		return "{PowerCostFunctionLinear" +
			   " costToStart=" + costToStart +
			   ", slope=" + slope +
			   ", maxCPU=" + maxCPU +
			   "}";
	}
}
