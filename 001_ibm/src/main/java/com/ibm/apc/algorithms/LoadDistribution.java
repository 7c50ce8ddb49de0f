/*
 * Spreads each application's load over the nodes it is placed on, as an application-by-node
 * matrix. One way runs repeated max-flow solves through FlowSolveForPlacement while stepping
 * through targetUtilities. Each step pins the applications that fall short, and the arrays
 * minAllocation, fixed and result carry state from one step to the next. The other way builds one
 * min-cost flow network in which each application's utility curve is cut into slices. The
 * getSatisfiedDemand and getUtility helpers turn a distribution into per-application totals and
 * utilities.
 */
package com.ibm.apc.algorithms;

import com.ibm.apc.algorithms.internal.networkflow.FlowSolveForPlacement;
import com.ibm.apc.algorithms.internal.networkflow.IntMinCostFlowNetwork;
import com.ibm.ws.xd.placement.interfaces.UtilityFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

import static com.ibm.apc.helpers.PrintUtils.print;

public class LoadDistribution {
	private static final String fullClassName = LoadDistribution.class.getName();
	/**
	 * Every logging call below is guarded by isLoggable, so the print helpers only build their
	 * strings when that level is enabled.
	 */
	private static final Logger logger =
			Logger.getLogger (fullClassName, null);
	
	
	/**
	 * Starts from a solve aimed at utility 1.0 with no application fixed and every minimum at
	 * zero. advanceUtility then overwrites result in place once per target index, moving upward
	 * through targetUtilities.
	 */
	public static float[][] solveOptimalLoadDistributionWithMaxFlow(
			float[] loadDependentCapacity, int[][] placement,
			float[][] minLoadDependentDemandPerInstance,
			UtilityFunction[] utilityFunctions, float[] upperBoundAllocation,
			float[] lowerBoundAllocation, float[] targetUtilities) {
		
		if (logger.isLoggable(Level.FINER))
			logger.entering(fullClassName,
					"solveOptimalLoadDistributionWithMaxFlow");
		
		// Both arrays start at zero and false and are shared with advanceUtility and
		// solveForTarget, which update them on every round.
		float[] minAllocation = new float[utilityFunctions.length];
		boolean[] fixed = new boolean[utilityFunctions.length];
		float[][] result;
		
		result = solveForTarget(
				loadDependentCapacity, placement,
				minLoadDependentDemandPerInstance, utilityFunctions,
				upperBoundAllocation, lowerBoundAllocation, minAllocation,
				1.0F, fixed, false);
		
		//calculate the minimum allocated load depenedent demand per app = satisfied demand
		
		float[] satisfied = getSatisfiedDemand(result);
		
		if (logger.isLoggable(Level.FINEST))
			logger.logp(Level.FINEST, fullClassName,
					"solveOptimalLoadDistributionWithMaxFlow",
					print("satisfied", satisfied));
		
		float[] utility = getUtility(satisfied, utilityFunctions);
		
		if (logger.isLoggable(Level.FINEST))
			logger.logp(Level.FINEST, fullClassName,
					"solveOptimalLoadDistributionWithMaxFlow",
					print("starting utility",utility));
		
		
		// Starting the loop at 1 or higher means targetUtilities[0] is never itself used as a
		// target here.
		int firstMin = getMinimum(utility, fixed, targetUtilities);
		if (firstMin == 0)// so that we don't adavnce on the first loop at index 0
			firstMin = 1;
		// The loop ends at the last target or as soon as every application is fixed, and the value
		// returned by advanceUtility is not used.
		for (int index = firstMin; index < targetUtilities.length && canImprove(fixed); index++) {
				if (logger.isLoggable(Level.FINEST))
					logger.logp(Level.FINEST, fullClassName,
							"solveOptimalLoadDistributionWithMaxFlow",
							print("starting utility", utility));

				advanceUtility(
						loadDependentCapacity, placement,
						minLoadDependentDemandPerInstance,
						utilityFunctions, upperBoundAllocation,
						lowerBoundAllocation, minAllocation,
						fixed, index, result,
						targetUtilities);
		}
		
		if (logger.isLoggable(Level.FINEST)){
			logger.logp(Level.FINEST, fullClassName,
					"solveOptimalLoadDistributionWithMaxFlow",
					print("loadDistribution", result));
			logger.logp(Level.FINEST, fullClassName,
					"solveOptimalLoadDistributionWithMaxFlow",
					print("utility",
							getUtility(
									getSatisfiedDemand(result),
									utilityFunctions)));
		}
		
		if (logger.isLoggable(Level.FINER))
			logger.exiting(fullClassName,
					"solveOptimalLoadDistributionWithMaxFlow");
		
		return result;
	}
	
	/**
	 * Larger steps are taken far below zero and the result snaps to exactly 1 near the top. For
	 * example -25 gives -15, -10 gives -9, -5 gives -4, 0.95 gives 1 and 0.5 gives 0.6.
	 */
	static float increaseMinUtility (float minUtility) {
		if (minUtility < -10)
			return minUtility + 10;
		if (minUtility < -1)
			return minUtility + 1;
		if (minUtility < 1 && minUtility + .1f > 1)
			return 1;
		return minUtility + .1f;
	}
	
	public static float[][] solveOptimalDistributionWithMinCostFlow (
			float[] loadDependentCapacity,
			UtilityFunction[] utilityFunctions,
			float[][] minAlloc, int[][] placement,
			float slope) {
		// The interval count is ceil(1/slope) and the boundaries go down from 1. Slope 0.25 gives
		// 0.75, 0.5, 0.25, 0.0, and slope 0.3 gives 0.7, 0.4, 0.1, -0.2, so the last boundary can
		// fall below zero.
		float[] utilityIntervals = new float[(int)Math.ceil(1.0 / slope)];
		for (int i = utilityIntervals.length - 1; i >= 0; i--) {
			utilityIntervals [i] = 1.0F -
					slope * (i+1);
		}
		
		if (logger.isLoggable (Level.FINEST))
			logger.logp(Level.FINEST, fullClassName,
					"solveOptimalDistributionWithMinCostFlow",
					print("intervals", utilityIntervals));
		/*
		 * intervals are <x,Float.Max_Value> <utilityIntervals[i],utilityIntervals[i-1]> ... <utilityIntervals[0],1>
		 */
		
		float[][] result = solveOptimalDistributionWithMinCostFlow(
				loadDependentCapacity, utilityFunctions, minAlloc,
				placement, utilityIntervals);
		
		if (logger.isLoggable (Level.FINEST)) {
			logger.logp(Level.FINEST, fullClassName, "solveOptimalDistributionWithMinCostFlow",
					print("loadDsitribution",result));
			float[] satisfied = getSatisfiedDemand(result);
			logger.logp(Level.FINEST, fullClassName, "solveOptimalDistributionWithMinCostFlow",
					print("satisfied",satisfied));
			logger.logp(Level.FINEST, fullClassName, "solveOptimalDistributionWithMinCostFlow",
					print("utility",getUtility(satisfied, utilityFunctions)));
		}
		
		return result;
	}
	
	/**
	 * @param utilityIntervals intervals are <x,Float.Max_Value> <utilityIntervals[i],utilityIntervals[i-1]> ... <utilityIntervals[0],1>
	 */
	public static float[][] solveOptimalDistributionWithMinCostFlow (
			float[] loadDependentCapacity,
			UtilityFunction[] utilityFunction,
			float[][] minAlloc, int[][] placement,
			float[] utilityIntervals) {
		int noOfNodes = utilityFunction.length *
				(1+utilityIntervals.length) + loadDependentCapacity.length + 1 + 1;
		final IntMinCostFlowNetwork network = new IntMinCostFlowNetwork(
				noOfNodes);
		// The total allocation every application would need for utility 1.0 becomes, after
		// flooring, the source supply here and the matching sink demand further down.
		float totalHeight = 0;
		for (int i = 0; i < utilityFunction.length; i++) {
			totalHeight += utilityFunction[i].getAllocation(
					1.0F);
		}
		
		network.setExcess(0, (long) Math.floor(totalHeight));
		
		// The local class reads the parameters directly, which works because they are never
		// reassigned.
		class NodeIndices {
			int demandNodeId (int appIndex, int intervalIndex) {
				return appIndex * utilityIntervals.length + intervalIndex + 1;
			}
			int appNodeId (int appIndex) {
				return utilityFunction.length * utilityIntervals.length + appIndex + 1;
			}
			int nodeNodeId (int nodeIndex) {
				return utilityFunction.length * (utilityIntervals.length + 1) + nodeIndex + 1; 
			}
		}
		
		final NodeIndices indices = new NodeIndices();
		
		// Slice edges carry cost I - interval and the source-to-sink bypass carries I + 1, so
		// every unit routed through a slice is cheaper than the bypass. The saving per unit is
		// interval + 1, which means lower-utility slices are filled first. With I=4 the slice
		// costs are 4, 3, 2, 1 against a bypass cost of 5.
		for (int app = 0; app < utilityFunction.length; app++) {
			for (int interval = 0; interval < utilityIntervals.length; interval++) {
				float height = utilityFunction[app].getAllocation(
						interval > 0 ? utilityIntervals[interval - 1]
								: 1.0F);
				height -= utilityFunction[app].getAllocation(
						utilityIntervals[interval]);
				// Each slice height is rounded on its own, so the slices of one application may
				// not add up exactly to its full allocation.
				int h = Math.round(height);
				network.addEdge(0, indices.demandNodeId(app, interval),
						h, utilityIntervals.length - interval, 0L);
				network.addEdge(indices.demandNodeId(app, interval),
						indices.appNodeId(app), h, 0L, 0L);
			}
		}
		
		for (int app = 0; app < placement.length; app++) {
			for (int node = 0; node < placement[app].length; node++) {
				// Only placed pairs get an edge. Its capacity is the ceiling of the smaller of
				// host capacity and instances times minAlloc, so capacity 10, 3 instances and
				// minAlloc 4 give 10.
				if (placement[app][node] > 0) {
					network.addEdge(indices.appNodeId(app),
							indices.nodeNodeId(node),
							(int)Math.ceil(
									Math.min(loadDependentCapacity[node],
									placement[app][node] * minAlloc[app][node]))
							, 0L);
				}
			}
		}
		for (int node = 0; node < loadDependentCapacity.length; node++) {
			network.addEdge(indices.nodeNodeId(node), noOfNodes - 1,
					(long)Math.ceil(loadDependentCapacity[node]), 0L, 0L);
		}
		// The bypass can absorb all of the supply, so the network always has a flow that meets the
		// sink demand.
		network.addEdge(0, noOfNodes-1, (long)Math.floor(totalHeight),
				utilityIntervals.length + 1, 0L);
		network.setExcess(noOfNodes-1, -(long)Math.floor(totalHeight));
		network.cost_scaling();
		
		float[][] result = new float[utilityFunction.length]
		                             [loadDependentCapacity.length];
		// Flows are integers on the network and are stored here as floats per application and
		// host.
		for (int app = 0; app < result.length; app++) {
			for (int node = 0; node < result[app].length; node++) {
				result[app][node] = network.getFlow(indices.appNodeId(app), indices.nodeNodeId(node));
			}
		}
		
		return result;
	}
	
	/**
	 * Solves for targetUtilities[minIndex], copies the new distribution into the caller's result,
	 * and updates minAllocation and fixed for the next round. It returns the highest utility
	 * reached.
	 */
	private static float advanceUtility(float[] loadDependentCapacity,
			int[][] placement,
			float[][] minLoadDependentDemandPerInstance,
			UtilityFunction[] utilityFunctions, float[] upperBoundAllocation,
			float[] lowerBoundAllocation,
			float[] minAllocation,
			boolean[] fixed, int minIndex,
			float[][] result,
			float[] targetUtilities) {
		boolean roundingProblem = false;
		
		float[] satisfiedFromPreviousRun = getSatisfiedDemand(result);
		if (logger.isLoggable (Level.FINEST))
			logger.logp(Level.FINEST, fullClassName, "advanceUtility",
					print("satisfiedDemandFromPreviousRun", satisfiedFromPreviousRun));
		
		// The flag is set when a minimum, once rounded up, exceeds what the previous run gave. For
		// example a minimum of 3.2 rounds to 4, which is more than a satisfied 3.5.
		for (int a = 0; a < minAllocation.length; a++) {
			if (Math.ceil(minAllocation[a]) > satisfiedFromPreviousRun [a]) {
				roundingProblem = true; // something has rounded up 
			}
		}
		
		float[][] newResult = solveForTarget(
				loadDependentCapacity, placement,
				minLoadDependentDemandPerInstance,
				utilityFunctions,
				upperBoundAllocation, lowerBoundAllocation,
				minAllocation,
				targetUtilities[minIndex], fixed, roundingProblem);
		
		//calculate the minimum allocated load depenedent demand per app = satisfied demand
		
		float[] satisfied = getSatisfiedDemand(newResult);
		// Applications more than 0.01 below their lower bound are counted at their previous
		// minimum, and this substituted value also becomes their new minimum below.
		for (int i = 0; i < fixed.length; i++) {
			if (satisfied[i] < lowerBoundAllocation[i] - 0.01) {
				satisfied[i] = minAllocation[i];
			}
		}
		
		float[] utilities = getUtility(satisfied, utilityFunctions);
		
		for (int a = 0; a < fixed.length; a++) {
			if (utilities[a] < targetUtilities[minIndex]) {
				minAllocation[a] = satisfied[a];
				// An application is pinned only when it misses even the previous, lower target.
				// Missing only the current target just moves its minimum to what it received.
				if (minIndex > 0 && utilities[a] < targetUtilities[minIndex - 1])
					fixed[a] = true;
			}
			else {
				minAllocation[a] = Math.max(
						utilityFunctions[a].getAllocation(
								targetUtilities[minIndex]),
								lowerBoundAllocation[a]);
				// A positive infinite allocation means the utility function cannot reach the
				// target, so the application is capped at its maximum allocation and fixed.
				if (Float.isInfinite(minAllocation[a]) &&
						minAllocation[a] > 0) {
					minAllocation[a] = utilityFunctions[a].getMaxAllocation();
					fixed[a] = true;
				}
			}
		}
		
		// The copy is made element by element because the caller keeps its own reference to
		// result, and it assumes newResult has the same shape.
		for (int i = 0; i < newResult.length; i++) {
			for (int instance = 0; instance < newResult[i].length; instance++) {
				result[i][instance] = newResult[i][instance];
			}
		}
		
		return getMaximum(utilities);
	}
	
	/**
	 * When rounding is suspected, a first flow uses minAllocation as its limits and the floored
	 * amounts it achieves replace minAllocation in the caller's array. This keeps the minimums
	 * reachable.
	 */
	static float[][] solveForTarget(float[] loadDependentCapacity,
			int[][] placement,
			float[][] minLoadDependentDemandPerInstance,
			UtilityFunction[] utilityFunctions,
			float[] upperBoundAllocation,
			float[] lowerBoundAllocation,
			float[]	minAllocation, float targetUtility,
			boolean[] fixed, boolean roundingProblem) {
		FlowSolveForPlacement maxFlow;
		float[][] result;
		
		if (roundingProblem) {
			if (logger.isLoggable (Level.FINEST)) {
				logger.logp(Level.FINEST, fullClassName, "solveForTarget",
						"This problem may be infeasible due to min rounding");
				logger.logp(Level.FINEST, fullClassName, "solveForTarget",
						print("minAllocation",minAllocation));
			}
			float[] satisfied = getSatisfiedDemand(
					new FlowSolveForPlacement(placement, minAllocation,
					loadDependentCapacity, minLoadDependentDemandPerInstance).solve());
			for (int i = 0; i < satisfied.length; i++) {
				minAllocation[i] = (float) Math.floor(satisfied[i]);
			}
			if (logger.isLoggable (Level.FINEST)) {
				logger.logp(Level.FINEST, fullClassName, "solveForTarget",
						print("minAllocation",minAllocation));
			}
		}
		
		// Fixed applications are held at their minimum. Every other application gets its target
		// allocation capped by its maximum and its upper bound, then raised to its lower bound if
		// needed. For example, target 12, maximum 15, upper 10 and lower 4 give 10.
		float[] newUpper = new float[utilityFunctions.length];
		for (int i = 0; i < newUpper.length; i++) {
			if (fixed[i])
				newUpper[i] = minAllocation[i];
			else {
				newUpper[i] = Math.max(lowerBoundAllocation[i], Math.min(Math.min(
						utilityFunctions[i].getAllocation(
								targetUtility),
								utilityFunctions[i].getMaxAllocation()),
								upperBoundAllocation[i]));
			}
		}
		
		maxFlow = new FlowSolveForPlacement(placement,
				newUpper, loadDependentCapacity,
				minAllocation,
				minLoadDependentDemandPerInstance);
		result = maxFlow.solve();
		
		return result;
	}
	
	/**
	 * Returns the largest index whose target does not exceed the utility of any unfixed
	 * application, or 0 if none fits. With targets {0.2, 0.5, 0.8} and unfixed utilities 0.6 and
	 * 0.9, it returns 1.
	 */
	private static int getMinimum(float[] values, boolean[] fixed, float[] targetUtilities) {
		int minimum = targetUtilities.length - 1;
		for (int i = 0; i < values.length; i++) {
			if (values[i] < targetUtilities[minimum] && !fixed[i]) {
				while (minimum > 0 && (values[i] < targetUtilities[minimum])) {
					minimum--;
				}
			}
		}
		return minimum;
	}
	
	/**
	 * An empty array gives negative infinity, and NaN values are never chosen because the
	 * comparison is false for them.
	 */
	private static float getMaximum (float[] values) {
		float maximum = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < values.length; i++) {
			if (values[i] > maximum) {
				maximum = values[i];
			}
		}
		return maximum;
	}
	
	/**
	 * Each application's satisfied demand is its row sum over hosts or instances.
	 */
	private static float[] getSatisfiedDemand (float[][] result) {
		float[] satisfied = new float[result.length];
		for (int i = 0; i < satisfied.length; i++) {
			satisfied[i] = 0;
			for (int instance = 0; instance < result[i].length; instance++) {
				satisfied[i] += result[i][instance];
			}
		}
		return satisfied;
	}
	
	/**
	 * True while at least one application is unfixed, and false for an empty array.
	 */
	private static boolean canImprove (boolean[] array) {
		for (int i= 0; i < array.length; i++) {
			if (!array[i]) return true;
		}
		return false;
	}
	
	/**
	 * The allocation is summed over instances and their granular objects before a single utility
	 * lookup, and utilityFunctions must be at least as long as allocation.
	 */
	public static float[] getUtility (float[][][] allocation, UtilityFunction[] utilityFunctions) {
		float[] result = new float[allocation.length];
		for (int app = 0; app < allocation.length; app++) {
			float allocationForApp = 0;
			for (int instance = 0; instance < allocation[app].length; instance++) {
				for (int granularObject = 0; granularObject < allocation[app][instance].length; granularObject++) {
					allocationForApp += allocation[app][instance][granularObject];
				}
			}
			result[app] = utilityFunctions[app].getUtility(allocationForApp);
		}
		return result;
	}
	
	/**
	 * Same as the three-dimensional version, with one level less to sum.
	 */
	public static float[] getUtility (float[][] allocation, UtilityFunction[] utilityFunctions) {
		float[] result = new float[allocation.length];
		for (int app = 0; app < allocation.length; app++) {
			float allocationForApp = 0;
			for (int instance = 0; instance < allocation[app].length; instance++) {
				allocationForApp += allocation[app][instance];
			}
			result[app] = utilityFunctions[app].getUtility(allocationForApp);
		}
		return result;
	}
	
	/**
	 * Each entry is already a total per application, so only the utility lookup is done.
	 */
	public static float[] getUtility (float[] allocation, UtilityFunction[] utilityFunctions) {
		float[] result = new float[allocation.length];
		for (int app = 0; app < allocation.length; app++) {
			result[app] = utilityFunctions[app].getUtility(allocation[app]);
		}
		return result;
	}
	
}
