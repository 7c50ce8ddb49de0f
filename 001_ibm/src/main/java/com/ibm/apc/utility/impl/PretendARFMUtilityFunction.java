package com.ibm.apc.utility.impl;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * UtilityFunction class used for systems with closed loop headroom control and for which
 * the "initial" deployment is done via ARFM and later headroom control is turned
 * on.
 * </br>
 * We implement two different versions of the real ARFM utility functions on either
 * side of the break point, one concave up and one concave down with the idea
 * of having a piecewise continuous function and thus hopefully making it easier
 * for pieces to hook up as first and second derivatives can be used without 
 * worrying about dimensions and units.
 */
public class PretendARFMUtilityFunction implements UtilityFunction {

	private static final long serialVersionUID = 123139275297467890L;

	/**
	 * For all the ARFM utility functions, defines the upper point of an
	 * S-curve.
	 */
	private float K = 1.8f;
	
	private float extantDemand = 0;
	private float maxUtility = 1;
	
	// These two are not ARFM; they bound the allocations this utility
	// function deals with.
	private float maxAllocation = Float.POSITIVE_INFINITY;
	private float minAllocation = Float.NEGATIVE_INFINITY;
	
	/**
	 * Scaling of the extant demand that sets the position of the break point,
	 * calculated in the constructor from maxUtility and K.
	 */
	private float factor = 1.0f;
	/**
	 * The allocation at which the function switches between its two halves,
	 * stored with this object.
	 */
	private float breakPoint = 1.0f;
	

	private static float MIN_UTILITY = -10000f;

	private static final String fullClassName = PretendARFMUtilityFunction.class.getName();
	private static final String className = null;
	private static final Logger logger = Logger.getLogger(fullClassName, className);

	/**
	 * @param extantDemand
	 *            the demand experienced by this microflow
	 * @param maxUtility
	 *            the maximum achievable utility
	 * @param K
	 *            controls the shape of the S-curve; changes to K also
	 *            affect the support of the function.
	 */
	public PretendARFMUtilityFunction(final float extantDemand, final float maxUtility, final float K) {
		this.maxUtility = maxUtility;
		this.extantDemand = extantDemand;
		// This is invariant but easier to store than calculate each time.
		this.maxAllocation = extantDemand;
		this.minAllocation = getAllocation(MIN_UTILITY);

		this.K = K;

		factor = -(float) (Math.pow(-(maxUtility - 1) * Math.pow(2, -K),
				(1f / K)) / (Math.pow(-(maxUtility - 1) * Math.pow(2, -K),
				(1f / K)) - 1));
		// This gives the allocation value below which we drop into the "left
		// hand side", that is the concave up bit, and allocation values above
		// which we are on the "right hand side", that is concave down.
		breakPoint = extantDemand * factor;

		if (maxUtility < 0f)
			if(logger.isLoggable(Level.SEVERE) == true){
				logger.logp(Level.SEVERE,
							className,
							"Constructor",
							"Creating a PretendARFMUtilityFunction with maxUtility < 0, what is going to cause problems and unpredictable results");
			}
		if(logger.isLoggable(Level.FINER) == true) {
			logger.logp(	Level.FINER,
							className,
							"Constructor",
							"maxUtility: " + maxUtility + ", extantDemand: " + extantDemand + ", K: " + K + ", factor: " + factor + ", breakpoint: " + breakPoint);
		}
	}

	/**
	 * Calls the full constructor with a default value for K.
	 */
	public PretendARFMUtilityFunction(float extantDemand, float maxUtility) {
		this(extantDemand, maxUtility, 1.8f);
	}
	
	/**
	 * Calls the full constructor (including the call to the reduced version above!) with defaulted
	 * value for both K and maxUtility.
	 */
	public PretendARFMUtilityFunction(float extantDemand) {
		this(extantDemand, 1f);
	}

	/**
	 * @see UtilityFunction#getUtility(float)
	 */
    public float getUtility(float allocation) {
    	// getUtility(allocation = 0 and demand = 0) = 1 and not the MIN_UTILITY constant.  This
		// only makes any difference in the case where we have a demand of zero.
        if (0 == allocation && 0 == extantDemand)
            return 1.0f;
        else if (0 == allocation)
            return MIN_UTILITY;
        else if (allocation >= maxAllocation)
        	return maxUtility;
        else if (allocation < minAllocation)
            return Float.NEGATIVE_INFINITY;
        else if (allocation > breakPoint)
        	return (1.0f - (float) Math.pow(2, K)
					* (float) Math.pow(extantDemand * factor
							/ (allocation + extantDemand * factor), K));
		else
            return 0.5f - 0.5f
					* (float) Math.pow(2, (9 * K / 5))
					* (float) Math.pow(extantDemand * factor
							/ (allocation + extantDemand * factor), (9 * K / 5));
    }

	/**
	 * @see UtilityFunction#getAllocation(float)
	 */
	public float getAllocation(float utility) {
	    if (utility < MIN_UTILITY)
	        return Float.NEGATIVE_INFINITY;
	    else if (utility == MIN_UTILITY)
	        return 0;
        else if (utility > maxUtility)
        	return Float.POSITIVE_INFINITY;
	    else if (utility == maxUtility)
	        return extantDemand;
	    else if (utility > 0)
	        return extantDemand * factor
					* (-1 + (float) Math.pow(-(utility - 1)
							* Math.pow(2, -K), (-1f / K)));
		else
	        return extantDemand * factor
					* (-1 + (float) Math.pow(-(2 * (utility) - 1)
							* Math.pow(2, -(9 * K / 5)), (-5f / (9 * K))));
	}

	/**
	 * @see UtilityFunction#getMaxAllocation()
	 */
    public float getMaxAllocation() {
    	return extantDemand;
    }

	/** FIXME Not implemented! */
	public float getAllocationDerivative(float utility) {
		throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
    }
	
	/** FIXME Not implemented! */
    public float getDemandFactor() {
    	throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
    }
	
    public String verboseToString() {
		return "{PretendARFMUtilityFunction" + 
				" extantDemand=" + extantDemand +
				", utility=" + maxUtility +
				", K=" + K +
				", factor=" + factor + ", breakPoint=" + breakPoint + "}";
    }
}
