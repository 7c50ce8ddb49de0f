/*
 * Models a utility curve over a resource allocation, together with its inverse. Utility rises
 * linearly to the configured utility as allocation approaches the satisfied demand, and falls 1000
 * times more steeply below half of that demand. getUtility maps allocation to utility, and
 * getAllocation maps back along the same two linear pieces, so each undoes the other on those
 * pieces. Both treat zero demand as a special case.
 */
package com.ibm.apc.utility.impl;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

public class UtilityFunctionPseudoLinear
  implements UtilityFunction {
  
  private final static long serialVersionUID = 398573957395L;

  private final float extantDemand;
  private final float utility;

  private static final float threshold = .5f;
    

  // extantDemand: amount of demand currently satisfied.  Asymptotic
  // part of the curve starts here.
  //
  // utility: amount of utility that should be achieved when demand is
  // completely satisfied.
  public UtilityFunctionPseudoLinear(float extantDemand,
                                     float utility) {
    this.extantDemand = extantDemand;
    this.utility = utility;
  }


  public float getUtility(float allocation) {
    float result;
    // Zero demand returns 1.0 at once, which also keeps the divisions below from dividing by zero.
    if (0 == extantDemand) {
      result = 1.0f;
    }
    else if (allocation >= extantDemand) {
      result = utility;
    }
    else if (allocation == 0) {
      result = Float.NEGATIVE_INFINITY;
    }
    else {
      // The gentle piece applies while the shortfall is at most half the demand. E.g. demand 10,
      // utility 2, allocation 8: shortfall 2, 2/5 = 0.4, result 2 * 0.6 = 1.2, reaching 0 at
      // allocation 5. Below that the steep piece applies, giving -2 * 1000 * (8/5 - 1) = -1200 at
      // allocation 2.
      if ((extantDemand - allocation) <= threshold * extantDemand) {
        result = Math.min(utility, (utility * (1.0f - ((extantDemand - allocation) / (threshold * extantDemand)))));
      }
      else {
        result = -1.0f * utility * 1000.0f * ((extantDemand - allocation)/(threshold*extantDemand) - 1.0f);
      }
    }
    
    return result;
  }


  public float getAllocation(float utility) {
    float result;

    if (extantDemand == 0) {
      result = 0.0f;
    }
    else if (utility == Float.NEGATIVE_INFINITY) {
      result = 0f;
    }
    else if (utility >= 0.0f) {
      // Inverts the gentle piece: with the numbers above, utility 1.2 gives 10 * (1 + (0.6 - 1) *
      // 0.5) = 8.
      result = extantDemand * (1.0f + (((utility/this.utility) - 1.0f) * (threshold)));
    }
    else {
      // Inverts the steep piece: utility -1200 gives 10 - 3200 * 10 * 0.5 / 2000 = 2.
      result = -1.0f * ((1000.0f * this.utility - utility)  * extantDemand * threshold /(1000.0f * this.utility)) + extantDemand;
    }

    return result;
  }
    
  
  /**
   * Returns the allocation at utility 1.0 through the gentle-piece inverse, or 0 when demand is
   * zero.
   */
  public float getMaxAllocation() {
    return getAllocation(1.0f);
  }


  public String toString() {
    return "{UtilityFunctionPseudoLinear extantDemand=" + extantDemand + ", utility=" + utility + "}";
  }


  public String verboseToString() {
    return toString();
  }


  public float getAllocationDerivative(float utility) {
    throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
  }
  

  public float getDemandFactor() {
    throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
  }

  
}
