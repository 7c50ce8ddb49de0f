/*
 * Models a tree of virtual nodes, where hosts hold guests, and checks whether per-resource loads
 * for clusters of application instances fit into it. Loads are spread tentatively over each
 * cluster's instances and are kept only when committed. init stores the topology, builds
 * leaf-to-root orders and ancestor masks, allocates the working arrays and computes initial
 * allocations bottom-up. canPack resets the t-prefixed working arrays from committed state for the
 * given clusters, then per resource sizes headroom top-down (updateMatrices) and spreads the load
 * (pack), which recomputes allocations bottom-up. packLast copies the working arrays back into
 * allocation, usage and clusterLoadPlacement, so it needs a prior successful canPack to have set
 * clusterIndex.
 */
package com.ibm.apc.algorithms.packer.impl;

import com.ibm.apc.algorithms.packer.Packer;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VirtualizationPackerNotFractional implements Packer {
	private static final Logger logger = Logger
			.getLogger("detail." + VirtualizationPackerNotFractional.class.getName());

	
	/**
	 * guests[i][j] denotes the j-th guest of i-th virtual node. i can be a virtual host, a virtual datacenter.
	 */
	public int[][] guests;
	/**
	 * host[i] is the host of node i or a negative value if node i has no host
	 */
	public int[] host;
	/**
	 * resource limits of all nodes
	 */				
	public float[][] limit;								
	/**
	 * overhead of each node, added to its usage
	 */
	public float[][] overhead;
	/**
	 * The respective virtual hosts of application instances. Each application instances has to run on exactly one virtual host
	 */
	public int[][] placement; 
	/**
	 * <code>thickness[k][a][r]</code> represents the thickness of instance <code>a</code> of application <code>k</code> for resource type
	 * <code>r</code>
	 */
	public float[][][] thickness;
	/**
	 * Usage-to-allocation ratio per node and resource: a leaf's allocation is its usage divided by
	 * it, so 0.8 means usage may fill 80% of the allocation.
	 */
	public float[][] threshold;
	
	/**
	 * Committed allocation per node and resource, read by canPack as the starting point of each
	 * attempt.
	 */
	public float[][] allocation;  // of nodes; filled by packLast
	/**
	 * Committed usage per node and resource, excluding overhead and guests; packLast copies tUsage
	 * into it.
	 */
	public float[][] usage;
	public float[][][] clusterLoadPlacement; // clusterLoadPlacement[k][a][r] is the actual load for cluster k, virtual instance a and resource r
	/**
	 * Working copies written by canPack and pack during an attempt; they replace the committed
	 * arrays only through packLast, so a failed attempt leaves committed state untouched.
	 */
	public float[][] tAllocation;       // temporary placeholder
	public float[][] tUsage;            // temporary placeholder
	public float[][][] tClusterLoadPlacement;  // temporary placeholders
	/**
	 * Every node in post-order: each node's guests come before it, so bottom-up sums can be read
	 * in one pass and top-down passes walk it backwards.
	 */
	public int[] leavesToRootsOrder;
	/**
	 * The same post-order restricted to the nodes a cluster touches, which are its instance hosts,
	 * their ancestors and the guests of those ancestors.
	 */
	public int[][] leavesToRootsOrderPerCluster;
	/**
	 * isAncestor[k][n] is true when n hosts an instance of cluster k or lies above such a host.
	 */
	public boolean[][] isAncestor;
	/**
	 * Clusters of the last successful canPack; packLast commits exactly these.
	 */
	public int[] clusterIndex;
	
	/**
	 * Upper bound on a node's allocation for the resource being packed, pushed from the roots down
	 * by updateMatrices.
	 */
	public float[][] maxAllocation;
	/**
	 * Usage headroom per node that updateMatrices derives from maxAllocation, threshold and
	 * totalUsage, never negative.
	 */
	public float[][] maxAvailable;
	/**
	 * Node's own usage plus overhead plus the totalUsage of all its guests.
	 */
	public float[][] totalUsage;
	
	/**
	 * Cleared by packLast and carried over by replaceContents.
	 */
	boolean protoAllocationsDone = false;
	
	/**
	 * Leaves every field null; init must run before any other method is used.
	 */
	protected VirtualizationPackerNotFractional() {
	}
	
	public VirtualizationPackerNotFractional(int[][] guests, int[] host, float[][] limit, float[][] overhead, int[][] placement, float[][][] thickness, float[][] threshold) {
		init(guests, host, limit, overhead, placement, thickness, threshold);
	}	
	
	/**
	 * Order matters here: the traversal orders need guests, host and placement, and
	 * computeAllocations needs those orders plus tAllocation, tUsage and totalUsage already
	 * allocated. Every per-node array is sized by limit[c].length, so nodes may have different
	 * resource counts.
	 */
	protected void init(int[][] guests, int[] host, float[][] limit, float[][] overhead, int[][] placement, float[][][] thickness, float[][] threshold) {
		this.guests = guests;
		this.host = host;
		this.limit = limit;		
		this.overhead = overhead;
		this.placement = placement;
		this.thickness = thickness;			
		this.threshold = threshold;

		this.allocation = new float[limit.length][];
		for (int c = 0; c < allocation.length; c++) {
			this.allocation[c] = new float[limit[c].length];
		}
		this.usage = new float[limit.length][];
		for (int c = 0; c < usage.length; c++) {
			this.usage[c] = new float[limit[c].length];
		}
		// Each instance's load row is sized by the resource count of the node that instance is
		// placed on.
		this.clusterLoadPlacement = new float[placement.length][][];
		for (int cluster = 0; cluster < clusterLoadPlacement.length; cluster++) {
			this.clusterLoadPlacement[cluster] = new float[placement[cluster].length][];
			for (int instance = 0; instance < clusterLoadPlacement[cluster].length; instance++) {
				this.clusterLoadPlacement[cluster][instance] = new float[limit[placement[cluster][instance]].length];
			}
		}
		this.leavesToRootsOrder = computeLeavesToRootsOrder();
		this.leavesToRootsOrderPerCluster = computeLeavesToRootsOrderPerCluster();
		this.isAncestor = isAncestor();
		
		this.tAllocation = new float[limit.length][];
		for (int c = 0; c < allocation.length; c++) {
			this.tAllocation[c] = new float[limit[c].length];
		}
		this.tUsage = new float[limit.length][];
		for (int c = 0; c < tUsage.length; c++) {
			this.tUsage[c] = new float[limit[c].length];
		}
		this.tClusterLoadPlacement = new float[placement.length][][];
		for (int cluster = 0; cluster < tClusterLoadPlacement.length; cluster++) {
			this.tClusterLoadPlacement[cluster] = new float[placement[cluster].length][];
			for (int instance = 0; instance < tClusterLoadPlacement[cluster].length; instance++) {
				this.tClusterLoadPlacement[cluster][instance] = new float[limit[placement[cluster][instance]].length];
			}
		}
		this.maxAllocation = new float[limit.length][];
		for (int c = 0; c < allocation.length; c++) {
			this.maxAllocation[c] = new float[limit[c].length];
		}
		this.totalUsage = new float[limit.length][];
		for (int c = 0; c < totalUsage.length; c++) {
			this.totalUsage[c] = new float[limit[c].length];
		}
		this.maxAvailable = new float[limit.length][];
		for (int c = 0; c < maxAvailable.length; c++) {
			this.maxAvailable[c] = new float[limit[c].length];
		}
		
		// Initialize the values of tAllocation for all nodes
		computeAllocations();
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Upon initialization[" + id() + "]: "
					+ "host=" + Arrays.toString(this.host) + ", "
					+ "placement=" + Arrays.deepToString(this.placement) + ", "
					+ "thickness=" + Arrays.deepToString(this.thickness) + ", "
					+ "threshold=" + Arrays.deepToString(this.threshold) + ", "
					+ "limit=" + Arrays.deepToString(this.limit) + ", "
					+ "leavesToRootsOrder=" + Arrays.toString(this.leavesToRootsOrder) + ", "
					+ "leavesToRootsOrderPerCluster=" + Arrays.deepToString(this.leavesToRootsOrderPerCluster) + ", "
					+ "isAncestor=" + Arrays.deepToString(this.isAncestor) + ", "
					+ "overhead=" + Arrays.deepToString(this.overhead));
		}
	}
	
	/**
	 * Label that appears in log and exception messages; this class always returns "0".
	 */
	protected String id() {
		return "0";
	}

	/**
	 * Takes every field, including clusterIndex and protoAllocationsDone, from anotherPacker
	 * through PackerHelpers.copyArray.
	 */
	protected void replaceContents(VirtualizationPackerNotFractional anotherPacker) {
		guests = PackerHelpers.copyArray(anotherPacker.guests);
		host = PackerHelpers.copyArray(anotherPacker.host);
		limit = PackerHelpers.copyArray(anotherPacker.limit);
		overhead = PackerHelpers.copyArray(anotherPacker.overhead);
		placement = PackerHelpers.copyArray(anotherPacker.placement);
		thickness = PackerHelpers.copyArray(anotherPacker.thickness);		
		threshold = PackerHelpers.copyArray(anotherPacker.threshold);
		allocation = PackerHelpers.copyArray(anotherPacker.allocation);
		usage = PackerHelpers.copyArray(anotherPacker.usage);
		clusterLoadPlacement = PackerHelpers.copyArray(anotherPacker.clusterLoadPlacement);
		leavesToRootsOrder = PackerHelpers.copyArray(anotherPacker.leavesToRootsOrder);
		leavesToRootsOrderPerCluster = PackerHelpers.copyArray(anotherPacker.leavesToRootsOrderPerCluster);
		isAncestor = PackerHelpers.copyArray(anotherPacker.isAncestor);
		tAllocation = PackerHelpers.copyArray(anotherPacker.tAllocation);
		tUsage = PackerHelpers.copyArray(anotherPacker.tUsage);
		tClusterLoadPlacement = PackerHelpers.copyArray(anotherPacker.tClusterLoadPlacement);
		maxAllocation = PackerHelpers.copyArray(anotherPacker.maxAllocation);
		totalUsage = PackerHelpers.copyArray(anotherPacker.totalUsage);
		maxAvailable = PackerHelpers.copyArray(anotherPacker.maxAvailable);
		clusterIndex = PackerHelpers.copyArray(anotherPacker.clusterIndex);
		protoAllocationsDone = anotherPacker.protoAllocationsDone;		
	}

	/**
	 * Walks every node leaf-first and every resource index of that node, stopping at the first
	 * pair the per-node check rejects; the per-node check here accepts everything.
	 */
	public boolean checkInvariants() {
		for(int i = 0; i < this.leavesToRootsOrder.length; i++) {
			int r = leavesToRootsOrder[i];
			for(int j = 0; j < limit[r].length; j++) {
				if (!checkInvariants(r, j)) {
					return false;
				}
			}
		}
		return true;
	}

	protected boolean checkInvariants(int r, int i) {
		return true;
	}

	/**
	 * A null filter means every node is included, so the result holds each node exactly once.
	 */
	protected int[] computeLeavesToRootsOrder() {
		boolean[] filter = null;
		int[] leavesToRootsOrder = new int[guests.length];
		computeLeavesToRootsOrder(filter, leavesToRootsOrder);
		return leavesToRootsOrder;
	}

	protected void computeLeavesToRootsOrder(boolean[] filter,
			int[] leavesToRootsOrder) {
		boolean[] done = new boolean[guests.length];
		// One-element array so the recursive calls share and advance one write position.
		int[] offset = new int[]{0};
		if ((null != filter) && (filter.length != guests.length)) {
			throw new IllegalArgumentException("In " + id() + ", filter vs. guests");
		}
		for (int i = 0; i < guests.length; i++) {
			if ((null == filter) || filter[i]) {
				setLeavesToRootsOrder(leavesToRootsOrder, done, offset,
						filter, i);
			}
		}
		// Each included node is written once thanks to done, so the count matches unless the
		// filter and reachable nodes disagree.
		if (offset[0] != leavesToRootsOrder.length) {
			throw new RuntimeException("In " + id() + ", this can't happen!");
		}
	}
	
	/**
	 * Post-order depth-first walk: guests are emitted before vi, so host 0 with guests [1, 2]
	 * yields [1, 2, 0]. Nodes outside the filter, and their subtrees, are skipped.
	 */
	private void setLeavesToRootsOrder(int[] leavesToRootsOrder, boolean[] done, int[] offset, boolean[] filter, int vi) {
		if (((null != filter) && !filter[vi]) || done[vi]) {
			return;
		}
		int[] guestsOf_vi = guests[vi];
		
		if (null != guestsOf_vi) {
			for (int i = 0; i < guestsOf_vi.length; i++) {
				setLeavesToRootsOrder(leavesToRootsOrder, done, offset, filter, guestsOf_vi[i]);
			}
		}
		leavesToRootsOrder[offset[0]++] = vi;
		done[vi] = true;
	}

	protected int[][] computeLeavesToRootsOrderPerCluster() {
		int[][] leavesToRootsOrderPerCluster = new int[placement.length][];
		for (int k = 0; k < placement.length; k++) {
			leavesToRootsOrderPerCluster[k] = computeLeavesToRootsOrderPerCluster(k);
		}		
		return leavesToRootsOrderPerCluster;
	}
	
	/**
	 * Climbing from each instance's host adds every ancestor and all guests of each ancestor, so
	 * siblings along the path are included; guests below the instance host itself are not.
	 */
	protected int[] computeLeavesToRootsOrderPerCluster(int cluster) {
		boolean[] filter = new boolean[guests.length];
		for (int a = 0; a < placement[cluster].length; a++) {
			int vi = placement[cluster][a];
			filter[vi] = true;
			while (host[vi] >= 0) {
				vi = host[vi];
				filter[vi] = true;
				for (int i = 0; i < guests[vi].length; i++) {
					filter[guests[vi][i]] = true;
				}
			}
		}
		int filteredNodeCount = 0;
		for (int i = 0; i < filter.length; i++) {
			if (filter[i]) {
				filteredNodeCount++;
			}
		}
		int[] leavesToRootsOrder = new int[filteredNodeCount];
		computeLeavesToRootsOrder(filter, leavesToRootsOrder);
		return leavesToRootsOrder;
	}
	
	protected boolean[][] isAncestor() {
		boolean[][] isAncestor = new boolean[placement.length][];
		for (int k = 0; k < placement.length; k++) {
			isAncestor[k] = isAncestor(k);
		}
		
		return isAncestor;
	}
	
	/**
	 * Marks the instance hosts and every node above them, but not their siblings, unlike the
	 * per-cluster order.
	 */
	protected boolean[] isAncestor(int cluster) {
		boolean[] isAncestor = new boolean[guests.length];
		for (int a = 0; a < placement[cluster].length; a++) {
			int vi = placement[cluster][a];
			isAncestor[vi] = true;
			while (host[vi] >= 0) {
				vi = host[vi];
				isAncestor[vi] = true;
			}
		}
		
		return isAncestor;
	}
	
	/**
	 * Uses the largest resource count over all nodes; nodes with fewer resources are skipped per
	 * resource inside computeAllocationsForResource.
	 */
	protected void computeAllocations() {
		int maxResourceCount = 0;
		for (int i = 0; i < leavesToRootsOrder.length; i++) {
			maxResourceCount = Math.max(maxResourceCount, limit[leavesToRootsOrder[i]].length);
		}
		computeAllocations(leavesToRootsOrder, maxResourceCount);
	}
	
	protected void computeAllocations(int[] leavesToRootsOrder, int maxResourceCount) {
		for (int r = 0; r < maxResourceCount; r++) {
			computeAllocationsForResource(leavesToRootsOrder, r);			
		}
	}

	/**
	 * Compute 'tAllocation' starting from the leaves. Also sets 'totalUsage' of each node to its 'tUsage' plus its overhead
	 * plus the 'totalUsage' of all its guests.
	 */
	protected void computeAllocationsForResource(int[] leavesToRootsOrder, int r) {

		// Leaf-first order guarantees each guest's totalUsage and tAllocation are final before its
		// host reads them.
		for (int i = 0; i < leavesToRootsOrder.length; i++) {
			int vi = leavesToRootsOrder[i];
			if (limit[vi].length <= r) {
				continue;
			}
			totalUsage[vi][r] = tUsage[vi][r] + overhead[vi][r];

			if ((null == guests[vi]) || (0 == guests[vi].length)) {
				// Example: tUsage 3, overhead 1 and threshold 0.8 give totalUsage 4 and
				// tAllocation 5.
				tAllocation[vi][r] = (totalUsage[vi][r]) / threshold[vi][r];
			}
			else {
				for (int j = 0; j < guests[vi].length; j++) {
					totalUsage[vi][r] += totalUsage[guests[vi][j]][r];
				}
				float childrenAllocationSum = 0;
				for (int j = 0; j < guests[vi].length; j++) {
					childrenAllocationSum += tAllocation[guests[vi][j]][r];
				}				
				// A host gets the larger of its guests' allocations and its own need; with
				// overhead 2, guests totalling 6 and allocating 7.5, and threshold 0.8, totalUsage
				// is 8, 8 / 0.8 = 10, so 10 wins.
				tAllocation[vi][r] = Math.max(childrenAllocationSum, totalUsage[vi][r] / threshold[vi][r]);
				tAllocation[vi][r] = tAllocation[vi][r] < 0 ? 0 : tAllocation[vi][r];
			}
		}		
	}
	
	/**
	 * loads[i] holds the per-resource loads for clusters[i]. Clusters are tried in order and the
	 * loop stops at the first one that does not fit, but earlier clusters' spreads stay in the
	 * working arrays.
	 */
	public boolean canPack(float[][] loads, int[] clusters) {
		
		// Copy clusterLoadPlacement to tClusterLoadPlacement for consulted instances
		for (int i = 0; i < clusters.length; i++) {
			// Working per-instance loads start from the committed ones, so the thickness remaining
			// in computeAvailableIncrementOnNode counts what is already placed.
			PackerHelpers.copyContent(clusterLoadPlacement[clusters[i]], tClusterLoadPlacement[clusters[i]]);
		}
		
		// Initialize tAllocation and tUsage with respect to the loads in instances to reschedule
		for (int i = 0; i < clusters.length; i++) {
			int cluster = clusters[i];
			for (int n = 0; n < leavesToRootsOrderPerCluster[cluster].length; n++) {
				int node = leavesToRootsOrderPerCluster[cluster][n];				
				for (int r = 0; r < allocation[node].length; r++) {
					tAllocation[node][r] = allocation[node][r];
					tUsage[node][r] = usage[node][r];
				}
			}
		}
		// Total usage of every node, so that no earlier canPack of another cluster stays in it
		for (int node : leavesToRootsOrder) {
			for (int r = 0; r < allocation[node].length; r++) {
				totalUsage[node][r] = usage[node][r] + overhead[node][r];
				for (int j = 0; null != guests[node] && j < guests[node].length; j++) {
					totalUsage[node][r] += totalUsage[guests[node][j]][r];
				}
			}
		}
		
		boolean canPack = true;
		for (int i = 0; i < clusters.length && canPack; i++) {
			canPack &= canPack(loads[i], clusters[i]);
		}
		if (canPack) {
			// Recorded only on success, so packLast commits only a combination that fit.
			clusterIndex = new int[clusters.length];
			for (int i = 0; i < clusters.length; i++) {
				clusterIndex[i] = clusters[i];
			}
		}
		return canPack;
	}

	/**
	 * Uses non-short-circuit &=, so every resource is attempted even after one fails, and fitting
	 * resources are already spread into the working arrays.
	 */
	protected boolean canPack(float[] loads, int cluster) {
		boolean canPack = true;
		for (int r = 0; r < loads.length; r++) {
			canPack &= canPack(r, cluster, loads[r]);
		}
		return canPack;
	}
	
	/**
	 * Checks whether there is enough capacity in the cluster to place the given load of resource r;
	 * if so, the load is spread over the cluster's instances in proportion to their available increments.
	 */
	protected boolean canPack(int r, int cluster, float load) {		
		float availableIncrement = computeAvailableIncrement(r, cluster);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("In canPack[" + id() + "](r=" + r + ", cluster=" + cluster + ", load=" + load + "): "
					+ "totalUsage=" + Arrays.deepToString(totalUsage) + ", "
					+ "maxAvailable=" + Arrays.deepToString(maxAvailable) + ", "
					+ "maxAllocation=" + Arrays.deepToString(maxAllocation) + ", "
					+ "clusterLoadPlacement=" + Arrays.deepToString(clusterLoadPlacement) + ", "
					+ "availableIncrement=" + availableIncrement);
		}
		if (availableIncrement < load) {
			return false;
		}

		// With zero headroom and a load of at most zero, nothing is spread, which also keeps pack
		// from dividing by zero.
		if (availableIncrement > 0) {
			pack(r, cluster, load, availableIncrement);
		}
		return true;
	}
	
	/**
	 * Computes how much the instances of a cluster can be increased in terms of total vs. allocation.
	 */
	protected float computeAvailableIncrement(int r, int cluster) {
		updateMatrices(r, cluster, true);
		
		float availableIncrement = 0;
		for (int a = 0; a < placement[cluster].length; a++) {
			availableIncrement += computeAvailableIncrementOnNode(r, cluster, a, placement[cluster][a]);			
		}
		return availableIncrement;
	}
	
	/**
	 * Same as above, but with the min-based updateMatrices and counting only instances placed on
	 * onNode.
	 */
	protected float computeAvailableIncrement(int r, int cluster, int onNode) {
		updateMatrices(r, cluster, false);
		
		float availableIncrement = 0;
		for (int a = 0; a < placement[cluster].length; a++) {
			if (onNode == placement[cluster][a]) {
				availableIncrement += computeAvailableIncrementOnNode(r, cluster, a, onNode);
			}
		}
		return availableIncrement;
	}

	protected float computeAvailableIncrementOnNode(int r, int cluster, int a, int onNode) {
		// The result can be read as: the host's usage headroom, capped by the thickness of
		// instance a minus the load already placed on it.
		return Math.min(maxAvailable[onNode][r], thickness[cluster][a][r] - tClusterLoadPlacement[cluster][a][r]);
	}

	/**
	 * Propagates 'maxAllocation' and 'maxAvailable' from the roots down to the nodes of the cluster.
	 * @param doFullUpdate true to share the available capacity of each node among its guests in proportion
	 * to their own available capacity; false to give each guest the minimum of its own available capacity
	 * and that of its host.
	 */
	protected void updateMatrices(int r, int cluster, boolean doFullUpdate) {	
		// Walking the per-cluster order backwards visits roots first, so each host's bounds are
		// final before its guests use them.
		for (int i = leavesToRootsOrderPerCluster[cluster].length - 1; i >= 0; i--) {
			int j = leavesToRootsOrderPerCluster[cluster][i];
			
			if (host[j] < 0) {
				if(isAncestor[cluster][j]) {
					maxAllocation[j][r] = limit[j][r];
					// Example: limit 10, threshold 0.9 and totalUsage 6 leave 3 of headroom; a
					// negative result becomes 0.
					maxAvailable[j][r] = threshold[j][r] * limit[j][r] - totalUsage[j][r];
					maxAvailable[j][r] = maxAvailable[j][r] > 0 ? maxAvailable[j][r] : 0;
				}
				else {
					// A root that hosts none of the cluster's instances is held to its current
					// allocation, and its maxAvailable is left as it was.
					maxAllocation[j][r] = tAllocation[j][r];
				}
			}
			
			if ((null != guests[j]) && (0 != guests[j].length) && isAncestor[cluster][j]) { // no data transfer for node with no guests
				float[] residue = new float[guests[j].length];
				float residueSum = 0;
				
				for (int k = 0; k < guests[j].length; k++) {
					int guest = guests[j][k];
					if (!isAncestor[cluster][guest]) {
						continue;
					}
					// Overhead of the host is taken into account
					float currentResidue = Math.min(limit[guest][r], maxAllocation[j][r] - overhead[j][r]) - tAllocation[guest][r];
					residue[k] = (currentResidue >= 0 ? currentResidue : 0);
					residueSum += residue[k];
				}
				
				float availableIncrement = maxAllocation[j][r] - overhead[j][r];
				for (int k =  0; k < guests[j].length; k++) { // instance a can only use up to the amount not taken by its siblings
					int guest = guests[j][k];
					// All guests are subtracted, including those outside the cluster, since they
					// occupy the host too.
					availableIncrement -= tAllocation[guest][r];
				}
				if (availableIncrement < 0) {
					availableIncrement = 0;
				}
				// Example: host bound 10 and overhead 1, with guests at 3 and 2 and limits of 10,
				// gives residues 6 and 7 (sum 13) and free room 9 - 5 = 4, capped at 13, so 4.
				availableIncrement = Math.min(residueSum, availableIncrement);
								
				float guestAvailableSum = 0;
				float[] guestAvailable = new float[guests[j].length];
				
				for (int k =  0; k < guests[j].length; k++) {
					int guest = guests[j][k];
					if (!isAncestor[cluster][guest]) {
						continue;
					}

					// With no residue anywhere, the guest's bound is left unchanged and its
					// guestAvailable stays 0.
					if (residueSum <= 0) {
						continue;
					}

					if (doFullUpdate) {
						// Continuing the example, the shares are 4 * 6 / 13, about 1.85, and 4 * 7
						// / 13, about 2.15, so the bounds become 4.85 and 4.15.
						maxAllocation[guest][r] = tAllocation[guest][r] + (availableIncrement * residue[k] / residueSum); 
					}
					else {
						maxAllocation[guest][r] = tAllocation[guest][r] + Math.min(residue[k], availableIncrement);					
					}
					float temp = threshold[guest][r] * maxAllocation[guest][r] - totalUsage[guest][r];
					guestAvailable[k] = (temp >= 0 ? temp : 0);  // negative not allowed
					guestAvailableSum += guestAvailable[k]; 
				}

				// The guests' combined headroom cannot exceed the host's own headroom.
				availableIncrement = Math.min(maxAvailable[j][r], guestAvailableSum);

				for (int a =  0; a < guests[j].length; a++) {
					int guest = guests[j][a];
					if (!isAncestor[cluster][guest]) {
						continue;
					}

					if (doFullUpdate) {
						if (guestAvailableSum > 0) {
							maxAvailable[guest][r] = availableIncrement * guestAvailable[a] / guestAvailableSum;
						}
						else {
							maxAvailable[guest][r] = 0;
						}
					}
					else {
						// Each guest may claim the host's full headroom, so siblings' values can
						// sum to more than the host has.
						maxAvailable[guest][r] = Math.min(maxAvailable[j][r], guestAvailable[a]);
					}
				}				
			}
		}
	}
	
	/**
	 * Each instance receives load in proportion to its own headroom. Example: headrooms 2 and 6
	 * (sum 8) with load 4 give deltas 1 and 3. The bounds are unchanged since
	 * computeAvailableIncrement, so the deltas sum to load.
	 */
	protected void pack(int r, int cluster, float load, float availableIncrement) {		
		for (int i = 0; i < placement[cluster].length; i++) {
			int j = placement[cluster][i];
			float incrementalDelta = computeAvailableIncrementOnNode(r, cluster, i, j) * load / availableIncrement; 
			tUsage[j][r] += incrementalDelta;
			tClusterLoadPlacement[cluster][i][r] += incrementalDelta;
		}

		// Only the cluster's nodes are recomputed, which suffices because only their usage
		// changed.
		computeAllocationsForResource(leavesToRootsOrderPerCluster[cluster], r);
	}
	
	/**
	 * Useful to hardcode new loads from previous packing results. It corrects usage/tAllocation values for all nodes of the cluster
	 */
	public void pack(int r, int cluster, float load, int onNode) {
		for (int i = 0; i < placement[cluster].length; i++) {
			int j = placement[cluster][i];
			if (j != onNode) {
				continue;
			}
			float incrementalDelta = load;						
			tUsage[j][r] += incrementalDelta;
			tClusterLoadPlacement[cluster][i][r] += incrementalDelta;
			
			// correct usage/allocation values
			if (tUsage[j][r] < 0) {
				tUsage[j][r] = 0;
			}
			if (tClusterLoadPlacement[cluster][i][r] < 0) {
				tClusterLoadPlacement[cluster][i][r] = 0;
			}
		}
	
		computeAllocationsForResource(leavesToRootsOrderPerCluster[cluster], r);
	}

	/**
	 * Returns the live committed array, not a copy.
	 */
	public float[][] getAllocation() {
		return this.allocation;
	}
	
	public float[][] getExpectedUsage() {
		return this.usage;
	}
	
	public void packLast() { 
		protoAllocationsDone = false;		
		for (int i = 0; i < clusterIndex.length; i++) {
			packLast(clusterIndex[i]);
		}
	}

	/**
	 * Commits allocation and usage of every node the cluster touches, then its per-instance loads.
	 */
	protected void packLast(int cluster) {
		for (int n = 0; n < leavesToRootsOrderPerCluster[cluster].length; n++) {
			packLast(cluster, leavesToRootsOrderPerCluster[cluster][n]);
		}
		PackerHelpers.copyContent(tClusterLoadPlacement[cluster], clusterLoadPlacement[cluster]);
	}

	protected void packLast(int cluster, int node) {
		PackerHelpers.copyContent(tAllocation[node], allocation[node]);
		PackerHelpers.copyContent(tUsage[node], usage[node]);
	}
		
	public float[][][] getClusterLoadPlacement() {
		return clusterLoadPlacement;
	}
	
	/**
	 * Platform line separator used between fields in toStringHelper.
	 */
	static protected final String VP_NL = System.getProperty("line.separator");

	/**
	 * One field per line; the working arrays, maxAllocation, maxAvailable and totalUsage are left
	 * out.
	 */
	protected StringBuilder toStringHelper() {
		StringBuilder result = new StringBuilder();
						
		result.append("guests=").append(Arrays.deepToString(guests)).append(VP_NL);
		result.append("host=").append(Arrays.toString(host)).append(VP_NL);
		result.append("limit=").append(Arrays.deepToString(limit)).append(VP_NL);
		result.append("overhead=").append(Arrays.deepToString(overhead)).append(VP_NL);
		result.append("placement=").append(Arrays.deepToString(placement)).append(VP_NL);
		result.append("thickness=").append(Arrays.deepToString(thickness)).append(VP_NL);
		result.append("allocation=").append(Arrays.deepToString(allocation)).append(VP_NL);
		result.append("usage=").append(Arrays.deepToString(usage)).append(VP_NL);
		result.append("clusterLoadPlacement=").append(Arrays.deepToString(clusterLoadPlacement)).append(VP_NL);
		result.append("leavesToRootsOrder=").append(Arrays.toString(leavesToRootsOrder)).append(VP_NL);
		result.append("leavesToRootsOrderPerCluster=").append(Arrays.deepToString(leavesToRootsOrderPerCluster)).append(VP_NL);
		result.append("isAncestor=").append(Arrays.deepToString(isAncestor)).append(VP_NL);
		result.append("clusterIndex=").append(Arrays.toString(clusterIndex)).append(VP_NL);
		result.append("threshold=").append(Arrays.deepToString(threshold));						

		return result;
	}

	@Override
	public String toString() {
		return toStringHelper().toString();
	}

	/**
	 * Records name in errorFields when the arrays differ and a collection was given.
	 */
	boolean localArraysDeepEquals(Object[] a, Object[] b, String name, Collection<String> errorFields) {
		boolean result = Arrays.deepEquals(a, b);
		if ((!result) && (null != errorFields)) {
			errorFields.add(name);
		}
		return result;
	}
	
	boolean localArraysEquals(int[] a, int[] b, String name, Collection<String> errorFields) {
		boolean result = Arrays.equals(a, b);
		if ((!result) && (null != errorFields)) {
			errorFields.add(name);
		}
		return result;
	}

	/**
	 * Compares inputs and committed results, not working arrays or clusterIndex; non-short-circuit
	 * &= checks every field, so errorFields collects all differing names.
	 */
	public boolean deepPackerEquals(
			VirtualizationPackerNotFractional anotherPacker,
			Collection<String> errorFields) {
		boolean result = true;
		
		result &= localArraysDeepEquals(guests, anotherPacker.guests, "guests", errorFields);
		result &= localArraysEquals(host, anotherPacker.host, "host", errorFields);
		result &= localArraysDeepEquals(limit, anotherPacker.limit, "limit", errorFields);
		result &= localArraysDeepEquals(overhead, anotherPacker.overhead, "overhead", errorFields);
		result &= localArraysDeepEquals(placement, anotherPacker.placement, "placement", errorFields);
		result &= localArraysDeepEquals(thickness, anotherPacker.thickness, "thickness", errorFields);
		result &= localArraysDeepEquals(allocation, anotherPacker.allocation, "allocation", errorFields);
		result &= localArraysDeepEquals(usage, anotherPacker.usage, "usage", errorFields);
		result &= localArraysDeepEquals(clusterLoadPlacement, anotherPacker.clusterLoadPlacement, "clusterLoadPlacement", errorFields);
		result &= localArraysEquals(leavesToRootsOrder, anotherPacker.leavesToRootsOrder, "leavesToRootsOrder", errorFields);
		result &= localArraysDeepEquals(leavesToRootsOrderPerCluster, anotherPacker.leavesToRootsOrderPerCluster, "leavesToRootsOrderPerCluster", errorFields);
		result &= localArraysDeepEquals(isAncestor, anotherPacker.isAncestor, "isAncestor", errorFields);
		result &= localArraysDeepEquals(threshold, anotherPacker.threshold, "threshold", errorFields);
		
		return result;
	}
}
