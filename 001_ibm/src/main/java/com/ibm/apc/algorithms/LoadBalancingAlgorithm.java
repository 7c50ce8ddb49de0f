package com.ibm.apc.algorithms;

import com.ibm.apc.algorithms.internal.networkflow.MinCostFlowProblems;
import com.ibm.apc.algorithms.internal.networkflow.NetworkFlowException;
import com.ibm.apc.helpers.GenericsHelpers;

import java.io.Serializable;
import java.util.Comparator;
import java.util.List;
import java.util.SortedSet;

/**
 * Heuristic that moves residual instances from overloaded to underloaded
 * nodes to even out the load dependent utilization.
 */
public class LoadBalancingAlgorithm {

	private static final boolean debug = false;

	// For all vectors and matrices, the first index goes over the dynamic clusters,
	// the second one goes over the nodes.

	// IMMUTABLE
	/**
	 * LID[j]: Load independent capacity (or, memory capacity) of node j
	 */
	float[] loadIndependentCapacity;

	/**
	 * LD[j]: Load dependent capacity of node j (unit: average load per application
	 * server instance)
	 */
	float[] loadDependentCapacity;

	/**
	 * LID[i]: Load independent demand of dynamic cluster i (virtual memory
	 * requirement of one AS instance of cluster i)
	 */
	float[] loadIndependentDemand;

	/**
	 * LD[i]: Load dependent demand of dynamic cluster i
	 */
	float[] loadDependentDemand;

	/**
	 * Allocation restrictions: may the JSC of the DC be placed on the node
	 */
	boolean[][] allocationRestrictions;

	/**
	 * Thickness limits: maximum load of a single instance of the dynamic cluster
	 */
	float[][] thicknessLimits;

	/**
	 * This describes a residual placement: the redundant instances of each
	 * dynamic cluster on each node. Only these instances are moved.
	 */
	int[][] residualPlacement;

	/**
	 * completePlacement = currentPlacement + residualPlacement
	 */
	public int[][] completePlacement;

	/**
	 * This is the result: the load of every dynamic cluster on every node.
	 */
	public float[][] loadDistribution;

	/**
	 * LL_u[j]: Load dependent capacity that is used by node j under placement
	 * $I_u$.
	 */
	float[] loadDependentCapacityUsage;

	/**
	 * LI_u[j]: Load independent capacity that is used by node j under placement
	 * $I_u$.
	 */
	float[] loadIndependentCapacityUsage;

	/**
	 * N: Maximum number of instances for dynamic cluster i on node j
	 */
	int[][] maxInstances;

	/**
	 * Constructor for the algorithm
	 * 
	 * @param loadIndependentCapacity
	 *            LID[j]: Load independent capacity (or, memory capacity) of node
	 *            j
	 * @param loadDependentCapacity
	 *            LD[j]: Load dependent capacity of node j (unit: average load
	 *            per application server instance)
	 * @param loadIndependentDemand
	 *            LID[i]: Load independent demand of dynamic cluster i (virtual
	 *            memory requirement of one AS instance of cluster i)
	 * @param loadDependentDemand
	 *            LD[i]: Load dependent demand of dynamic cluster i
	 * @param allocationRestrictions
	 *            Allocation restrictions: may the JSC of the DC be placed on
	 *            the node
	 * @param thicknessLimits
	 *            Thickness limits: maximum load of a single instance of the
	 *            dynamic cluster
	 * @param currentPlacement
	 *            the current number of application server instances of each
	 *            dynamic cluster on each node
	 * @param residualPlacement
	 *            the residual placement
	 * @param maxInstances
	 *            maximum number of instances of each dynamic cluster on each
	 *            node
	 */
	public LoadBalancingAlgorithm(
		float[] loadIndependentCapacity,
		float[] loadDependentCapacity,
		float[] loadIndependentDemand,
		float[] loadDependentDemand,
		boolean[][] allocationRestrictions,
		float[][] thicknessLimits,
		int[][] currentPlacement,
		int[][] residualPlacement,
		int[][] maxInstances) {

		init(loadIndependentCapacity, loadDependentCapacity,
			loadIndependentDemand, loadDependentDemand,
			allocationRestrictions, thicknessLimits, currentPlacement,
			residualPlacement, maxInstances);
	}

	/**
	 * Constructor for the algorithm with maxInstances not given
	 * 
	 * @param loadIndependentCapacity
	 *            LID[j]: Load independent capacity (or, memory capacity) of node
	 *            j
	 * @param loadDependentCapacity
	 *            LD[j]: Load dependent capacity of node j (unit: average load
	 *            per application server instance)
	 * @param loadIndependentDemand
	 *            LID[i]: Load independent demand of dynamic cluster i (virtual
	 *            memory requirement of one AS instance of cluster i)
	 * @param loadDependentDemand
	 *            LD[i]: Load dependent demand of dynamic cluster i
	 * @param allocationRestrictions
	 *            Allocation restrictions: may the JSC of the DC be placed on
	 *            the node
	 * @param thicknessLimits
	 *            Thickness limits: maximum load of a single instance of the
	 *            dynamic cluster
	 * @param currentPlacement
	 *            the current number of application server instances of each
	 *            dynamic cluster on each node
	 * @param residualPlacement
	 *            the residual placement
	 */
	public LoadBalancingAlgorithm(
		float[] loadIndependentCapacity,
		float[] loadDependentCapacity,
		float[] loadIndependentDemand,
		float[] loadDependentDemand,
		boolean[][] allocationRestrictions,
		float[][] thicknessLimits,
		int[][] currentPlacement,
		int[][] residualPlacement) {

		// Generate maximum possible instances N from current thickness
		// restrictions
		int[][] maxInstances = new int[thicknessLimits.length][thicknessLimits[0].length];
		for (int dc = 0; dc < thicknessLimits.length; dc++) {
			for (int node = 0; node < thicknessLimits[dc].length; node++) {

				// If JSC can be allocated on node, count how many instances
				// fit into the node's load dependent capacity.
				if (thicknessLimits[dc][node] > 0 &&
					allocationRestrictions[dc][node]) {

					// Counts the instances of this thickness needed to reach the node's capacity,
					// roughly ceil(capacity / thickness). Example: capacity 10, thickness 3 gives
					// 4.
					float load = 0;
					while (load < loadDependentCapacity[node]) {
						maxInstances[dc][node]++;
						load += thicknessLimits[dc][node];
					}
				} else {
					maxInstances[dc][node] = 0;
				}
			}
		}

		init(loadIndependentCapacity, loadDependentCapacity,
			loadIndependentDemand, loadDependentDemand,
			allocationRestrictions, thicknessLimits, currentPlacement,
			residualPlacement, maxInstances);
	}

	private void init(
		float[] loadIndependentCapacity,
		float[] loadDependentCapacity,
		float[] loadIndependentDemand,
		float[] loadDependentDemand,
		boolean[][] allocationRestrictions,
		float[][] thicknessLimits,
		int[][] currentPlacement,
		int[][] residualPlacement,
		int[][] maxInstances) {

		// The arrays are kept by reference, so moveInstance changes the caller's residualPlacement
		// in place.
		this.loadIndependentCapacity = loadIndependentCapacity;
		this.loadDependentCapacity = loadDependentCapacity;
		this.loadIndependentDemand = loadIndependentDemand;
		this.loadDependentDemand = loadDependentDemand;
		this.allocationRestrictions = allocationRestrictions;
		this.thicknessLimits = thicknessLimits;
		this.residualPlacement = residualPlacement;
		this.maxInstances = maxInstances;

		// Validation runs before currentPlacement is indexed below. Matrix widths are checked on
		// row 0 only, so every row is assumed to be as long as the first.
		testInputs(loadIndependentCapacity,
			loadDependentCapacity, loadIndependentDemand,
			loadDependentDemand, allocationRestrictions, thicknessLimits,
			currentPlacement, residualPlacement);

		// Fill up completePlacement matrix
		completePlacement = new int[loadIndependentDemand.length][loadIndependentCapacity.length];
		for (int dc = 0; dc < completePlacement.length; dc++) {
			for (int node = 0; node < completePlacement[dc].length; node++) {
				completePlacement[dc][node] = currentPlacement[dc][node]
					+ residualPlacement[dc][node];
			}
		}

		// Get LI_u
		loadIndependentCapacityUsage = new float[loadDependentCapacity.length];
		// Sized from loadDependentCapacity, which testInputs has already matched in length to
		// loadIndependentCapacity.
		for (int node = 0; node < loadIndependentCapacityUsage.length; node++) {

			loadIndependentCapacityUsage[node] = 0;
			for (int dc = 0; dc < completePlacement.length; dc++) {
				loadIndependentCapacityUsage[node] +=
					completePlacement[dc][node]
						* loadIndependentDemand[dc];
			}
		}
	}

	public void rearrangePlacement() {
		// First let's try our balancing algorithm.
		try {
			// If solving throws, loadDistribution is not assigned and keeps its previous value,
			// which is null on a first call, and no instance is moved.
			loadDistribution =
				MinCostFlowProblems.solveBalance(loadDependentCapacity,
					loadDependentDemand, thicknessLimits, completePlacement);

			// Now let's get LL_U
			loadDependentCapacityUsage = getLoadDependentCapacityUsage(loadDistribution);

			// Time to balance our nodes... Selectively move instances around to try
			// and even up the differences between load ratios
			rearrangePlacement1();

		} catch (NetworkFlowException e) {
			e.printStackTrace();
		}
	}

	void rearrangePlacement1() {
		// Goal is total demand over total capacity. Example: demands 6 and 4 on two nodes of 10
		// give 0.5. In float arithmetic a zero total capacity yields an infinite or NaN goal
		// instead of an exception.
		final float utilizationGoal = getUtilizationGoal();

		// Get overloaded and underloaded nodes
		SortedSet overload = getOverloadedNodes(utilizationGoal);
		SortedSet underload = getUnderloadedNodes(utilizationGoal);

		// Each pass takes the node farthest above the goal, since the comparator sorts by distance
		// from the goal and last() is the largest. A target pushed over the goal is added and
		// handled in a later pass.
		while (!overload.isEmpty()) {
			// Get most overloaded node
			Integer maxOverloadNodeObj = (Integer) overload.last();
			// The overloaded node leaves the tree before its usage changes, because the comparator
			// reads the live usage array and a tree entry whose key shifts in place can no longer
			// be found or removed.
			overload.remove(maxOverloadNodeObj);
			int maxOverloadNode = maxOverloadNodeObj.intValue();

			// Get dcs that have residual instances on this node
			List eligibleDCs = getEligibleDCs(maxOverloadNode);

			// Look for number of load units delta that can be moved from
			// maxOverloadNode to minUnderloadNode
			NodeDCPair dcNodeDeltaTupel =
				getBestDCNodePair(maxOverloadNode, underload, eligibleDCs,
					loadDistribution, loadDependentCapacityUsage,
					utilizationGoal, maxInstances);

			// Stops once the node is at or below the goal or no move improves the rating. The node
			// is then re-added to underload only if it dropped strictly below the goal.
			while (loadDependentCapacityUsage[maxOverloadNode]
				> utilizationGoal * loadDependentCapacity[maxOverloadNode]
				&& dcNodeDeltaTupel.exists()) {

				// Move instance
				int dc = dcNodeDeltaTupel.getDynamicCluster();
				int minUnderloadNode = dcNodeDeltaTupel.getNode();
				float delta = dcNodeDeltaTupel.getDelta();

				// The set is ordered by usage: take the node out while its usage changes
				underload.remove(minUnderloadNode);
				moveInstance(dc, maxOverloadNode, minUnderloadNode, delta);

				// Now check for nodes whose load has changed.
				if (loadDependentCapacityUsage[minUnderloadNode] < utilizationGoal
					* loadDependentCapacity[minUnderloadNode]) {
					// still underloaded
					underload.add(minUnderloadNode);
				}
				// A node landing exactly on the goal joins neither set and is not considered
				// again.
				if (loadDependentCapacityUsage[minUnderloadNode] > utilizationGoal
					* loadDependentCapacity[minUnderloadNode]) {
					// now overloaded
					overload.add(minUnderloadNode);
				}

				// Once no residual instance of this dc is left on the
				// overloaded node, it is no longer eligible
				if (residualPlacement[dc][maxOverloadNode] == 0) {
					// The value must be boxed, since List.remove(int) would remove by position
					// instead of by value.
					eligibleDCs.remove(Integer.valueOf(dc));
				}

				// The best pair is searched again because every move changes usage, eligibility
				// and the underload set.
				dcNodeDeltaTupel =
					getBestDCNodePair(maxOverloadNode, underload,
						eligibleDCs, loadDistribution,
						loadDependentCapacityUsage, utilizationGoal,
						maxInstances);

			}

			// If enough load could be moved off of maxOverloadNode,
			// it is now underloaded.
			if (loadDependentCapacityUsage[maxOverloadNode] < utilizationGoal
				* loadDependentCapacity[maxOverloadNode]) {
				// add it back into underload
				underload.add(maxOverloadNode);
			}
		}
	}

	/**
	 * Move one instance and delta load units of a dc from one node to another
	 */
	void moveInstance(int dc, int fromNode, int toNode, float delta) {
		// delta is the number of load units to be moved

		// First do instances
		residualPlacement[dc][fromNode]--;
		// Exactly one instance moves. The caller guarantees fromNode still has a residual instance
		// of dc, since only eligible dcs are offered.
		residualPlacement[dc][toNode]++;
		completePlacement[dc][fromNode]--;
		completePlacement[dc][toNode]++;

		// Move load
		loadDistribution[dc][fromNode] -= delta;
		loadDistribution[dc][toNode] += delta;

		// Update usage arrays
		loadDependentCapacityUsage[fromNode] -= delta;
		loadDependentCapacityUsage[toNode] += delta;
		// Memory usage follows the single instance moved, independent of delta.
		loadIndependentCapacityUsage[fromNode] -= (loadIndependentDemand[dc] * 1);
		loadIndependentCapacityUsage[toNode] += (loadIndependentDemand[dc] * 1);
	}

	/**
	 * Find the eligible dc and underloaded node for which moving one instance
	 * off the overloaded node brings both nodes closest to the utilization goal
	 */
	NodeDCPair getBestDCNodePair(int overLoadNode, SortedSet<Integer> underloadNodes, List<Integer> eligibleDCs, float[][] placementLoads, float[] currentDependentLoadUsage, float utilizationGoal, int[][] maxInstances) {
		// The pair stays empty, exists() false, when no candidate improves the rating. Ties keep
		// the first one found, in ascending dc order and then underload set order.
		NodeDCPair dcDeltaTupel = new NodeDCPair();
		float bestSolutionRating = Float.MAX_VALUE;

		for (Integer dcObj : eligibleDCs) {
			int dc = dcObj.intValue();

			for (Integer underloadNodeObj : underloadNodes) {
				int underloadNode = underloadNodeObj.intValue();

				// Targets already at their instance limit are skipped.
				if (maxInstances[dc][underloadNode] <=
					completePlacement[dc][underloadNode])
					continue; // no further instance allowed on this node

				float deltaOpt = getDelta(dc, overLoadNode, underloadNode, utilizationGoal);

				// Sum of both nodes' distances from the utilization goal,
				// before and after the move
				float currentRating = Math.abs(currentDependentLoadUsage[overLoadNode]
					/ loadDependentCapacity[overLoadNode] - utilizationGoal)
					+ Math.abs(currentDependentLoadUsage[underloadNode]
						/ loadDependentCapacity[underloadNode] - utilizationGoal);
				float newRating = Math.abs((currentDependentLoadUsage[overLoadNode] - deltaOpt)
					/ loadDependentCapacity[overLoadNode] - utilizationGoal)
					+ Math.abs((currentDependentLoadUsage[underloadNode] + deltaOpt)
						/ loadDependentCapacity[underloadNode] - utilizationGoal);

				// A move must strictly lower the combined distance from the goal. A zero delta
				// leaves both ratings equal and is never picked, which is how infeasible pairs
				// from getDelta drop out. Example: goal 0.5, nodes at 8/10 and 2/10 rate 0.3 + 0.3
				// = 0.6; moving 3 gives 0.5 and 0.5, rating 0.
				if (newRating < currentRating && newRating < bestSolutionRating) {
					dcDeltaTupel.dcObj = dcObj;
					dcDeltaTupel.nodeObj = underloadNodeObj;
					dcDeltaTupel.delta = deltaOpt;
					bestSolutionRating = newRating;
				}

			}
		}
		return dcDeltaTupel;

	}

	/**
	 * deltaOpt is clamped into [deltaMin, deltaMax]. When that range is empty, 0 is returned.
	 * Example: deltaMin 1, deltaMax 4, deltaOpt 6 gives 4.
	 */
	float getDelta(int dc, int overLoadNode, int underloadNode, float utilizationGoal) {

		float deltaMin = getDeltaMin(dc, overLoadNode);
		
		float deltaMax = getDeltaMax(dc, overLoadNode, underloadNode, utilizationGoal, deltaMin);
		
		float dPrime = 0;
		if (deltaMax >= deltaMin) {
			dPrime = Math.max(getDeltaOpt(dc, overLoadNode, underloadNode,
				utilizationGoal), deltaMin);
			dPrime = Math.min(dPrime, deltaMax);
		}

		return dPrime;
	}

	// DEFINITION OF deltaOpt
	float getDeltaOpt(int dc, int overLoadNode, int underloadNode,
		float utilizationGoal) {

		float deltaOpt = 0;
		
		// When the overloaded node has more capacity, the smaller of its surplus and the target's
		// headroom is taken; otherwise the larger. Example: surplus 8 - 0.5 * 10 = 3, headroom 0.5
		// * 4 - 1 = 1, capacities 10 > 4 gives 1.
		if (loadDependentCapacity[overLoadNode] > loadDependentCapacity[underloadNode]) {
			deltaOpt = Math.min(loadDependentCapacityUsage[overLoadNode]
				- utilizationGoal * loadDependentCapacity[overLoadNode],
				utilizationGoal * loadDependentCapacity[underloadNode]
					- loadDependentCapacityUsage[underloadNode]);
		} else {
			deltaOpt = Math.max(loadDependentCapacityUsage[overLoadNode] - utilizationGoal * loadDependentCapacity[overLoadNode], utilizationGoal * loadDependentCapacity[underloadNode]- loadDependentCapacityUsage[underloadNode]);
			
		}
		
		return deltaOpt;

	}

	/**
	 * This is the load that must leave with the instance so the remaining count - 1 instances stay
	 * within the thickness limit. Example: load 10, 3 instances, limit 4 gives 10 - 2 * 4 = 2. It
	 * is negative when the remaining instances have spare room.
	 */
	float getDeltaMin(int dc, int overLoadNode) {
		return loadDistribution[dc][overLoadNode]
			- (completePlacement[dc][overLoadNode] - 1)
			* thicknessLimits[dc][overLoadNode];
	}

	float getDeltaMax(int dc, int overLoadNode, int underloadNode, float utilizationGoal, float deltaMin) {


		float deltaMax = 
			Math.min(
				getDeltaOutMax(dc, overLoadNode, utilizationGoal, deltaMin),
				getDeltaInMax(dc, underloadNode, utilizationGoal));

		return deltaMax;

	}

	float getDeltaInMax(int dc, int underloadNode, float utilizationGoal) {

		float deltaInMax = 0;
		// An inbound move is allowed only if the dc may run on the node, the node is still below
		// the goal, and one more instance's memory fits. Otherwise 0 is returned, which makes the
		// range in getDelta empty.
		if (allocationRestrictions[dc][underloadNode]
			&& loadDependentCapacityUsage[underloadNode] < utilizationGoal
				* loadDependentCapacity[underloadNode]
			&& loadIndependentCapacityUsage[underloadNode]
				+ (loadIndependentDemand[dc] * 1) <= loadIndependentCapacity[underloadNode]) {
			// This is the headroom under the thickness limit once one more instance is present.
			// Example: 2 instances, limit 3, load 4 gives 3 * 3 - 4 = 5.
			float deltaMaxTH =
				(completePlacement[dc][underloadNode] + 1)
					* thicknessLimits[dc][underloadNode]
					- loadDistribution[dc][underloadNode];

			float deltaMaxLIDCap =
				loadDependentCapacity[underloadNode]
					- loadDependentCapacityUsage[underloadNode];

			// At most twice the gap to the goal may come in, so the node can overshoot but ends no
			// farther from the goal than it started. Example: goal load 6, usage 4, gap 2: up to 4
			// may arrive, giving usage 8, again 2 from the goal.
			float deltaMaxLDCap =
				2 * (utilizationGoal * loadDependentCapacity[underloadNode]
					- loadDependentCapacityUsage[underloadNode]);
			deltaInMax = Math.min(Math.min(deltaMaxTH, deltaMaxLIDCap), deltaMaxLDCap);
		}
		return deltaInMax;

	}

	float getDeltaOutMax(int dc, int overloadNode, float utilizationGoal,
		float deltaMin) {

		float deltaOutMax = 0;
		// Only an overloaded node gives load away. The outflow is capped by the dc's load there,
		// by deltaMin plus one thickness, and by twice the surplus over the goal.
		if (loadDependentCapacityUsage[overloadNode] > utilizationGoal
			* loadDependentCapacity[overloadNode]) {

			deltaOutMax =
				Math.min(
					loadDistribution[dc][overloadNode],

					Math.min(
					deltaMin + thicknessLimits[dc][overloadNode],

					2
						* (loadDependentCapacityUsage[overloadNode]
							- utilizationGoal * loadDependentCapacity[overloadNode])));
		}

		return deltaOutMax;

	}

	/**
	 * Find out which dynamic clusters have residual instances on the
	 * supplied node.
	 */
	List<Integer> getEligibleDCs(int node) {
		// Returns the dcs in ascending order, which fixes the tie-breaking order in
		// getBestDCNodePair.
		List eligibleDCs = GenericsHelpers.newLinkedList();

		for (int dc = 0; dc < residualPlacement.length; dc++) {
			if (residualPlacement[dc][node] > 0) {
				eligibleDCs.add(Integer.valueOf(dc));
			}
		}

		return eligibleDCs;
	}

	/**
	 * Put all nodes with load ratio below the average into a sorted set
	 */
	SortedSet<Integer> getUnderloadedNodes(float utilizationGoal) {
		SortedSet underload =
			GenericsHelpers.newTreeSet(new UtilizationComparator(
				loadDependentCapacity, loadDependentCapacityUsage,
				utilizationGoal));

		// Get nodes with underload < average
		for (int node = 0; node < loadDependentCapacity.length; node++) {
			if (loadDependentCapacityUsage[node]
				/ loadDependentCapacity[node] < utilizationGoal) {
				underload.add(Integer.valueOf(node));
			}
		}

		return underload;
	}

	/**
	 * Put all nodes with load ratio above the average into a sorted set
	 */
	SortedSet<Integer> getOverloadedNodes(float utilizationGoal) {
		SortedSet overload =
			GenericsHelpers.newTreeSet(new UtilizationComparator(
				loadDependentCapacity, loadDependentCapacityUsage,
				utilizationGoal));

		// Get nodes with overload > avg
		for (int node = 0; node < loadDependentCapacity.length; node++) {
			if (loadDependentCapacityUsage[node]
				/ loadDependentCapacity[node] > utilizationGoal) {
				overload.add(Integer.valueOf(node));
			}
		}

		return overload;
	}

	/**
	 * Sum up the load of all dynamic clusters for every node
	 */
	static float[] getLoadDependentCapacityUsage(float[][] loadDistribution) {
		// Width is taken from row 0, so loadDistribution must be non-empty and rectangular.
		float[] nodeLDCapacityUsage = new float[loadDistribution[0].length];
		for (int node = 0; node < nodeLDCapacityUsage.length; node++) {
			nodeLDCapacityUsage[node] = 0;
			for (int dc = 0; dc < loadDistribution.length; dc++) {
				nodeLDCapacityUsage[node] += loadDistribution[dc][node];
			}
		}

		return nodeLDCapacityUsage;
	}

	/**
	 * Get desired average utilization for this configuration
	 */
	float getUtilizationGoal() {
		float totalLoad = 0;
		for (int dc = 0; dc < loadDependentDemand.length; dc++) {
			totalLoad += loadDependentDemand[dc];
		}
		float totalCapacity = 0;
		for (int node = 0; node < loadDependentCapacity.length; node++) {
			totalCapacity += loadDependentCapacity[node];
		}
		return totalLoad / totalCapacity;
	}


	/**
	 * The fields are null until a candidate is chosen. Calling getNode or getDynamicCluster on an
	 * empty pair unboxes null and throws NullPointerException.
	 */
	private static class NodeDCPair {

		public float delta;
		public Integer nodeObj;
		public Integer dcObj;

		public boolean exists() {
			return (nodeObj != null && dcObj != null);
		}

		public int getNode() {
			return nodeObj.intValue();
		}

		public int getDynamicCluster() {
			return dcObj.intValue();
		}

		public float getDelta() {
			return delta;
		}

		public String toString() {
			if (exists()) {
				return "(" + dcObj.intValue() + "," + nodeObj.intValue()
					+ ")=" + delta;
			} else {
				return "does not exist";
			}
		}
	}

	/**
	 * Orders node ids by the distance of their utilization from the
	 * utilization goal.
	 */
	private static class UtilizationComparator implements Comparator<Integer>, Serializable {

		private static final long serialVersionUID = -4290602035155875352L;

		float[] myLoadDependentCapacity;
		float[] myLoadDependentCapacityUsage;
		float utilizationGoal;

		public UtilizationComparator(float[] myLoadDependentCapacity,
			float[] myLoadDependentCapacityUsage, float utilizationGoal) {
			this.myLoadDependentCapacity = myLoadDependentCapacity;
			this.myLoadDependentCapacityUsage = myLoadDependentCapacityUsage;
			this.utilizationGoal = utilizationGoal;
		}

		/**
		 * Keys are read from the usage array at each comparison, so a node's usage must not change
		 * while it sits in a set built on this comparator; callers remove it first and re-add it
		 * afterwards.
		 */
		public int compare(Integer n1, Integer n2) {
			int node1 = n1.intValue();
			int node2 = n2.intValue();

			if (Math.abs(
				myLoadDependentCapacityUsage[node1]
				/ myLoadDependentCapacity[node1] - utilizationGoal) < Math
				.abs(myLoadDependentCapacityUsage[node2]
					/ myLoadDependentCapacity[node2] - utilizationGoal)) {
				return -1;
			} else if (Math.abs(myLoadDependentCapacityUsage[node1]
				/ myLoadDependentCapacity[node1] - utilizationGoal) == Math
				.abs(myLoadDependentCapacityUsage[node2]
					/ myLoadDependentCapacity[node2] - utilizationGoal)) {
				// equal distance: order by node id so distinct nodes stay distinct
				return Integer.compare(node1, node2);
			} else { // node1 is bigger
				return 1;
			}
		}

	}
	
	//************************************************************
	//
	// Testing the inputs
	//
	//************************************************************

	public static void testInputs(
		float[] loadIndependentCapacity,
		float[] loadDependentCapacity,
		float[] loadIndependentDemand,
		float[] loadDependentDemand,
		boolean[][] allocationRestrictions,
		float[][] thicknessLimits,
		int[][] currentPlacement,
		int[][] residualPlacement) {
		
		if (loadIndependentCapacity.length == 0)
			throw new IllegalArgumentException(
				"loadIndependentCapacity.length == 0");
		
		if (loadIndependentDemand.length == 0)
			throw new IllegalArgumentException(
				"loadIndependentDemand.length == 0");
		
		if (loadIndependentCapacity.length != loadDependentCapacity.length)
			throw new IllegalArgumentException(
				"loadIndependentCapacity.length != loadDependentCapacity.length");
		
		if (loadIndependentDemand.length != loadDependentDemand.length)
			throw new IllegalArgumentException(
				"loadIndependentDemand.length != loadDependentDemand.length");
		
		if (allocationRestrictions.length != loadIndependentDemand.length)
			throw new IllegalArgumentException(
				"allocationRestrictions.length != loadIndependentDemand.length");
		
		if (allocationRestrictions[0].length != loadIndependentCapacity.length)
			throw new IllegalArgumentException(
				"allocationRestrictions[0].length != loadIndependentCapacity.length");
		
		if (thicknessLimits.length != loadIndependentDemand.length)
			throw new IllegalArgumentException(
				"thicknessLimits.length != loadIndependentDemand.length");
		
		if (thicknessLimits[0].length != loadIndependentCapacity.length)
			throw new IllegalArgumentException(
				"thicknessLimits[0].length != loadIndependentCapacity.length");
		
		if (currentPlacement.length != loadIndependentDemand.length)
			throw new IllegalArgumentException(
				"currentPlacement.length != loadIndependentDemand.length");
		
		if (currentPlacement[0].length != loadIndependentCapacity.length)
			throw new IllegalArgumentException(
				"currentPlacement[0].length != loadIndependentCapacity.length");
		
		if (residualPlacement.length != loadIndependentDemand.length)
			throw new IllegalArgumentException(
				"residualPlacement.length != loadIndependentDemand.length");
		
		if (residualPlacement[0].length != loadIndependentCapacity.length)
			throw new IllegalArgumentException(
				"residualPlacement[0].length != loadIndependentCapacity.length");
		
		// Neither placement may put instances where allocation is forbidden. maxInstances and the
		// thickness limits are not checked.
		for (int dc = 0; dc < allocationRestrictions.length; dc++)
			for (int node = 0; node < allocationRestrictions[dc].length; node++) {
				if (!allocationRestrictions[dc][node]
					&& currentPlacement[dc][node] > 0)
					throw new IllegalArgumentException(
						"allocationRestrictions["
							+ dc
							+ "]["
							+ node
							+ "] == false && currentPlacement["
							+ dc
							+ "]["
							+ node
							+ "] > 0");
				
				if (!allocationRestrictions[dc][node]
					&& residualPlacement[dc][node] > 0)
					throw new IllegalArgumentException(
						"allocationRestrictions["
							+ dc
							+ "]["
							+ node
							+ "] == false && residualPlacement["
							+ dc
							+ "]["
							+ node
							+ "] > 0");
				
			}
		
		// Only rejects negative load independent capacities
		for (int node = 0; node < loadIndependentCapacity.length; node++) {
			
			float totalLoad = 0;
			if (totalLoad > loadIndependentCapacity[node]) {

				throw new IllegalArgumentException("total load > loadIndependentCapacity[" + node + "]");
			}

		}
		
	}


}
