/*
 * Models utility as an exponential saturation of allocation above a reservation, capped at demand,
 * with shares times stretch setting how fast it saturates. getAllocation inverts getUtility and
 * clamps its result into [reservation, demand]. getAllocationDerivative differentiates that
 * inverse and returns zero wherever the clamp applies.
 */
package com.ibm.apc.utility.impl;

import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

public class UtilityFunctionVMShares
  implements UtilityFunction {

  private final static long serialVersionUID = 2349807294872947L;

  private final float reservation;
  private final float demand;
  private final float shares;
  private final float stretch;


  public UtilityFunctionVMShares(float reservation, float demand,
                                 float shares, float stretch) {
    this.reservation = reservation;
    this.demand = demand;
    this.shares = shares;
    this.stretch = stretch;
  }


  public float getUtility(float allocation) {
    float result;

    if (allocation < reservation) {
      result = 0.0f;
    }
    else {
      // Allocation beyond demand adds nothing. E.g. reservation 2, demand 10, shares 4, stretch 1
      // and allocation 6 give 1 - e^-1, about 0.632.
      result = (float)(1.0 - Math.exp(-(Math.min(allocation,demand) - reservation) / (shares * stretch)));
    }

    return result;
  }


  public float getAllocation(float utility) {
    // With the same numbers, utility 0.632 gives 2 - 4 * ln(0.368), about 6. Utility 1 makes the
    // log negative infinity, so the result is infinite and is clamped to demand.
    float result = (float)(reservation - shares * stretch * Math.log(1.0f - utility));

    if (result <= demand) {
      if (result < reservation) {
        result = reservation;
      }
    }
    else {
      result = demand;
    }

    return result;
  }


  public float getAllocationDerivative(float utility) {
    float result;

    if (getAllocation(utility) >= demand)
    {
      result = 0.0f;
    }
    else {
      if (getAllocation(utility) <= reservation) {
        result = 0.0f;
      }
      else {
        // Derivative of reservation - shares * stretch * ln(1 - utility) with respect to utility.
        result =  (float) (shares * stretch / (1.0 - utility));
      }
    }

    return result;
  }


  public float getDemandFactor() {
    throw new UnsupportedOperationException("AWOOGA UTILITY IMPLEMENT ME");
  }


  public float getMaxAllocation() {
    return demand;
  }

  public String toString() {
    return "{UtilityFunctionVMShares res="+reservation+", demand="+demand+", shares="+shares+", stretch="+stretch+"}";
  }

  public String verboseToString() {
    return toString();
  }

  public float getShares() {
    return shares;
  }
}
