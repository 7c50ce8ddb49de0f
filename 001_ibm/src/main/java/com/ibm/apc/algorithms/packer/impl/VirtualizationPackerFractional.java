package com.ibm.apc.algorithms.packer.impl;

import com.ibm.apc.algorithms.HeapSort;
import com.ibm.apc.algorithms.packer.Packer;

import java.util.Arrays;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Packs based on fractional values.
 * 
 * 
 */
public class VirtualizationPackerFractional implements Packer {
	
	/**
	 * The logger name is "detail." followed by the class name, so its level can be set apart from
	 * other loggers.
	 */
	private static final Logger logger = Logger.getLogger("detail"
	        + "." + VirtualizationPackerFractional.class.getName());
	
	/** the immediate children of each node, nodes not present are leaves */
	public int[][] guests;

	/** the actual host of each node, negative for a root */
	public int[] host;

	/** the allocation limits for each node and resource kind */
	public float[][] limit;

	/** rhomin for each guest and resource kind */
	public float[][] rhomin;

	/** rhomax for each guest and resource kind */
	public float[][] rhomax;

	/** the overhead for each guest and resource kind */
	public float[][] overhead;
	
	/** the underhead for each guest and resource kind */
	public float[][] underhead;

	/** the nodes on which clusters are placed */
	public int[][] placement;

	/** the thickness of each cluster's elements per node and resource kind */
	public float[][][] thickness;
	
	/** the filled up allocation for each node and resource kind */
	public float[][] allocation;
	
	/** the expected usage for each node and resource kind */
	public float[][] usage;
	
	/** the placed loads for each cluster, node and resource kind */
	public float[][][] clusterLoadPlacement;
	
	/** the order in which nodes are to be visited */
	public int[] leavesToRootsOrder;
		
	/** the order in which nodes are to be visited, per cluster */
	public int[][] leavesToRootsOrderPerCluster;
	
	/** in what node sub-tree is each of the cluster's nodes contained */
	public boolean[][] isAncestor;

	/** used for the proto-allocations of clusters to be placed */
	public float[][] tAllocation;

	/** used for the proto-allocations before the current cluster is placed */ 
	protected float[][] sAllocation;

	/** used for the aggregated usage within the sub-tree */
	public float[][] tUsage;
	
	/** used for the aggregated usage within the sub-tree before the current cluster is placed */
	protected float[][] sUsage;
	
	/** the placed loads of clusters to be placed */
	public float[][][] tClusterLoadPlacement;
	
	/** the placed loads of the cluster just placed */
	protected float[][][] sClusterLoadPlacement;

	/**
	 * Working allocation per node and resource kind, assumed while computing how much a cluster
	 * may still grow.
	 */
	public float[][] wAllocation;

	/**
	 * Clusters of the last successful canPack, committed by packLast. It is null until then.
	 */
	public int[] clusterIndex;
	
	/** If true, allocations are up-to-date, if false, allocations may not be up-to-date because of last pack */
	boolean protoAllocationsDone = false;
	
	/**
	 * Own usage plus overhead plus underhead, plus the totals of all guests.
	 */
	public float[][] tTotalUsage;

	/**
	 * How much more usage each node can take under its threshold, given the working allocations.
	 */
	public float[][] tAvailable;
	/**
	 * The threshold per node and resource kind; the allocation of a hosting node is at least
	 * its total usage divided by this threshold.
	 */
	public float[][] threshold;

	/**
	 * Leaves every field null. init or replaceContents must run before use.
	 */
	protected VirtualizationPackerFractional() {
		// forbidden
	}

	public VirtualizationPackerFractional(final int[][] guests, final int[] host, final float[][] limit, 
			final float[][] rhomin, final float[][] rhomax, 
			final float[][] overhead, final float[][] underhead,
			final int[][] placement, final float[][][] thickness, final float [][] threshold) {
		init(guests, host, limit, rhomin, rhomax, overhead, underhead, placement, thickness, threshold);
	}

	/** initializes all data */
	protected void init(final int[][] guests, final int[] host, final float[][] limit, 
			final float[][] rhomin, final float[][] rhomax, 
			final float[][] overhead, final float[][] underhead,
			final int[][] placement, final float[][][] thickness, final float [][] threshold) {	
		// assume deep copy outside if needed
		this.guests = guests; 
		this.host = host; 
		this.limit = limit;
		this.rhomin = rhomin;
		this.rhomax = rhomax;

		this.overhead = overhead;
		this.underhead = underhead;
		this.placement = placement;

		this.thickness = thickness;
		this.threshold = threshold;

		// all the stuff that's not passed in
		allocation = new float[limit.length][];
		for (int i = 0; i < allocation.length; i++) {
			allocation[i] = new float[limit[i].length];
		}
		usage = new float[limit.length][];
		for (int i = 0; i < usage.length; i++) {
			usage[i] = new float[limit[i].length];
		}
		clusterLoadPlacement = new float[placement.length][][];
		for (int i = 0; i < clusterLoadPlacement.length; i++) {
			clusterLoadPlacement[i] = new float[placement[i].length][];
			for (int j = 0; j < clusterLoadPlacement[i].length; j++) {
				clusterLoadPlacement[i][j] = new float[limit[placement[i][j]].length];
			}
		}

		leavesToRootsOrder = computeLeavesToRootsOrder();
		leavesToRootsOrderPerCluster = computeLeavesToRootsOrderPerCluster();
		isAncestor = isAncestor();

		tAllocation = new float[limit.length][];
		for (int i = 0; i < allocation.length; i++) {
			tAllocation[i] = new float[limit[i].length];
		}
		tUsage = new float[limit.length][];
		for (int i = 0; i < tUsage.length; i++) {
			tUsage[i] = new float[limit[i].length];
		}
		tClusterLoadPlacement = new float[placement.length][][];
		for (int i = 0; i < tClusterLoadPlacement.length; i++) {
			tClusterLoadPlacement[i] = new float[placement[i].length][];
			for(int j = 0; j < tClusterLoadPlacement[i].length; j++) {
				tClusterLoadPlacement[i][j] = new float[limit[placement[i][j]].length];
			}
		}
		wAllocation = new float[limit.length][];
		for (int i = 0; i < allocation.length; i++) {
			wAllocation[i] = new float[limit[i].length];
		}
		tTotalUsage = new float[limit.length][];
		for (int i = 0; i < tTotalUsage.length; i++) {
			tTotalUsage[i] = new float[limit[i].length];
		}

		// Needs the leaves-to-roots order and the t-arrays already allocated. tUsage is still all
		// zero, so the proto-allocations reflect only overheads and underheads.
		computeProtoAllocations();

		// The saved state starts equal to the initial proto-allocations, so checkInvariants and
		// packLast have defined data before any canPack.
		sAllocation = new float[limit.length][];
		for (int i = 0; i < sAllocation.length; i++) {
			sAllocation[i] = new float[limit[i].length];
			for (int j = 0; j < sAllocation[i].length; j++) {
				sAllocation[i][j] = tAllocation[i][j];
			}
		}
		sUsage = new float[limit.length][];
		for (int i = 0; i < sUsage.length; i++) {
			sUsage[i] = new float[limit[i].length];
		}
		sClusterLoadPlacement = new float[placement.length][][];
		for (int i = 0; i < sClusterLoadPlacement.length; i++) {
			sClusterLoadPlacement[i] = new float[placement[i].length][];
			for (int j = 0; j < sClusterLoadPlacement[i].length; j++) {
				sClusterLoadPlacement[i][j] = new float[limit[placement[i][j]].length];
			}
		}
		tAvailable = new float[limit.length][];
		for(int i = 0; i < tAvailable.length; i++) {
			tAvailable[i] = new float[limit[i].length];
		}
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Upon initialization[" + id() + "]: host=" + Arrays.toString(this.host) + ", placement=" + Arrays.deepToString(this.placement) + ", " + 
		                  "thickness=" + Arrays.deepToString(this.thickness) + ", threshold=" + Arrays.deepToString(this.threshold) + ", limit=" + Arrays.deepToString(this.limit) + ", " +
		                  "leavesToRootsOrder=" + Arrays.toString(leavesToRootsOrder) + ", leavesToRootsOrderPerCluster=" + Arrays.deepToString(leavesToRootsOrderPerCluster) + ", " +
		                  "isAncestor=" + Arrays.deepToString(isAncestor) + ", overhead=" + Arrays.deepToString(this.overhead) + ", underhead=" + Arrays.deepToString(this.underhead));
		}
	}
	
	/** without any reference / side effect */
	protected String id() {
		return "0";
	}
	
	
	/** replaces all the content of this packer with copies of that of the argument */
	protected void replaceContents(final VirtualizationPackerFractional rhs) {
		this.guests = PackerHelpers.copyArray(rhs.guests); 
        this.host = PackerHelpers.copyArray(rhs.host); 
        this.limit = PackerHelpers.copyArray(rhs.limit);
        this.rhomin = PackerHelpers.copyArray(rhs.rhomin);
        this.rhomax = PackerHelpers.copyArray(rhs.rhomax);
        this.overhead = PackerHelpers.copyArray(rhs.overhead);
        this.underhead = PackerHelpers.copyArray(rhs.underhead);

        this.placement = PackerHelpers.copyArray(rhs.placement);

        this.thickness = PackerHelpers.copyArray(rhs.thickness);
        this.threshold = PackerHelpers.copyArray(rhs.threshold);

        // all the stuff that's not passed in
        this.allocation = PackerHelpers.copyArray(rhs.allocation);

        this.usage = PackerHelpers.copyArray(rhs.usage);
        
        this.clusterLoadPlacement = PackerHelpers.copyArray(rhs.clusterLoadPlacement);

        this.leavesToRootsOrder = PackerHelpers.copyArray(rhs.leavesToRootsOrder);
		this.leavesToRootsOrderPerCluster = PackerHelpers.copyArray(rhs.leavesToRootsOrderPerCluster);
		this.isAncestor = PackerHelpers.copyArray(rhs.isAncestor);

		this.tAllocation = PackerHelpers.copyArray(rhs.tAllocation);
        this.tUsage = PackerHelpers.copyArray(rhs.tUsage);
        this.tClusterLoadPlacement = PackerHelpers.copyArray(rhs.tClusterLoadPlacement);
        this.wAllocation = PackerHelpers.copyArray(rhs.wAllocation);
        this.tTotalUsage = PackerHelpers.copyArray(rhs.tTotalUsage);
        this.sAllocation = PackerHelpers.copyArray(rhs.sAllocation);
        this.sUsage = PackerHelpers.copyArray(rhs.sUsage);
        this.sClusterLoadPlacement = PackerHelpers.copyArray(rhs.sClusterLoadPlacement);
        this.tAvailable = PackerHelpers.copyArray(rhs.tAvailable);
        this.clusterIndex = PackerHelpers.copyArray(rhs.clusterIndex);
        this.protoAllocationsDone = rhs.protoAllocationsDone;
	}
	
	/**
	 * Checks the saved state of the last successful canPack, or of init, for every node and
	 * resource kind.
	 */
	public boolean checkInvariants() {
        for (int i = 0; i < leavesToRootsOrder.length; i++) {
            final int ind = leavesToRootsOrder[i];
            for (int k = 0; k < rhomin[ind].length; k++) {
                if (!checkInvariants(ind, k)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean checkInvariants(final int ind, final int k) {
        // Every node needs at least its overhead plus underhead. A guest must stay within its
        // rhomin and rhomax share of the host's allocation minus the host's overhead. A root must
        // stay within its limit.
        if (sAllocation[ind][k] < overhead[ind][k]+underhead[ind][k]) {
            return false;
        }
        if (host[ind] >= 0) {
            final int h = host[ind];
            if (sAllocation[ind][k] < rhomin[ind][k]
                    * (sAllocation[h][k] - overhead[h][k])) {
                return false;
            }
            if (sAllocation[ind][k] > rhomax[ind][k]
                    * (sAllocation[h][k] - overhead[h][k])) {
                return false;
            }
        } else {
        	if (sAllocation[ind][k] > limit[ind][k]) {
                return false;
        	}
        }
        return true;
    }

	/**
	 * All nodes in the cluster's order must have the same number of resource kinds, which is
	 * returned. An empty order gives 0.
	 */
	protected int computeAndVerifyClusterResources(final int index)
			throws IllegalArgumentException {
		final int[] inds = leavesToRootsOrderPerCluster[index];
		int nresources = 0;
		for (int i = 0; i < inds.length; i++) {
			final int i_ = inds[i];
			if (i > 0 && limit[i_].length != nresources) {
				throw new IllegalArgumentException("In " + id() + ", nodes in cluster "
						+ index + " have different resources.");
			}
			if (i == 0) {
				nresources = limit[i_].length;
			}
		}
		return nresources;
	}

	protected int[] computeLeavesToRootsOrder() {
		// A null filter orders every node.
		final boolean filter[] = null;
		final int[] order = new int[guests.length];
		computeLeavesToRootsOrder(filter, order);
		return order;
	}

	/**
	 * Computes the order of nodes from leaves to roots, from left to right, in
	 * the tree-like inclusion forest.
	 * 
	 * @param filter
	 *            a filter of which nodes to order
	 * @param order
	 *            an empty int array, to be filled with the node indices,
	 *            guests before their hosts
	 */
	protected void computeLeavesToRootsOrder(final boolean[] filter,
			final int[] order) {
		final boolean[] marked = new boolean[guests.length];
		// A one-element array serves as a counter shared across the recursive calls.
		final int[] j = new int[] { 0 };
		if (filter != null && filter.length != guests.length) {
			throw new IllegalArgumentException("In " + id()
					+ ", filter vs. guests");
		}
		for (int i = 0; i < guests.length; i++) {
			// only visit nodes passing the filter
			if (filter == null || filter[i]) {
				setLeavesToRootsOrder(order, marked, j, filter, i);
			}
		}

		// The order array must be sized to exactly the number of nodes passing the filter.
		if (j[0] != order.length) {
			throw new RuntimeException("In " + id()
					+ ", this can't happen!");
		}
	}

	private void setLeavesToRootsOrder(final int[] a, final boolean[] marked,
			final int[] j, final boolean[] filter, final int ind) {

		// Marking keeps a node listed once even when it is reached both as a guest and from the
		// outer loop.
		if ((filter != null && !filter[ind]) || marked[ind]) {
			return;
		}
		final int[] ch = guests[ind];
		if (null != ch) {
			for (int i = 0; i < ch.length; i++) {
				setLeavesToRootsOrder(a, marked, j, filter, ch[i]);
			}
		}
		// Post-order: all guests are written before their host.
		a[j[0]++] = ind;
		marked[ind] = true;
	}

	protected int[][] computeLeavesToRootsOrderPerCluster() {
		final int[][] t = new int[placement.length][];
		for (int i = 0; i < placement.length; i++) {
			t[i] = computeLeavesToRootsOrderPerCluster(i);
		}
		return t;
	}

	/**
	 * Assume cluster order similar as placement
	 */
	protected int[] computeLeavesToRootsOrderPerCluster(final int i)
			throws IllegalArgumentException {
		// The filter includes the placement nodes, all their ancestors, and every guest of each
		// ancestor. An ancestor's allocation is solved over all its guests, so those siblings must
		// be recomputed too. Every ancestor must have non-null guests.
		final boolean[] filter = new boolean[guests.length];
		for (int j = 0; j < placement[i].length; j++) {
			int ind = placement[i][j];
			filter[ind] = true;
			while (host[ind] >= 0) {
				ind = host[ind];
				filter[ind] = true;
				// guests of context
				for (int g = 0; g < guests[ind].length; g++) {
					filter[guests[ind][g]] = true;
				}
			}
		}
		int j = 0;
		for (int z = 0; z < filter.length; z++) {
			if (filter[z]) {
				j++;
			}
		}
		final int[] a = new int[j];
		computeLeavesToRootsOrder(filter, a);
		return a;
	}

	protected boolean[][] isAncestor() {
		final boolean[][] b = new boolean[placement.length][];
		for (int i = 0; i < placement.length; i++) {
			b[i] = isAncestor(i);
		}
		return b;
	}

	protected boolean[] isAncestor(final int i) throws IllegalArgumentException {
		// Unlike the per-cluster order, this holds only the placement nodes and their ancestors,
		// without siblings.
		final boolean[] filter = new boolean[guests.length];
		for (int j = 0; j < placement[i].length; j++) {
			int ind = placement[i][j];
			filter[ind] = true;
			while (host[ind] >= 0) {
				ind = host[ind];
				filter[ind] = true;
			}
		}
		return filter;
	}
	
	protected void computeProtoAllocations() {
		int nresources = 0;
		// Nodes may have different numbers of resource kinds. Nodes lacking kind k are skipped per
		// kind.
		for (int i = 0; i < leavesToRootsOrder.length; i++) {
			nresources = Math.max(nresources,
					limit[leavesToRootsOrder[i]].length);
		}
		computeProtoAllocations(leavesToRootsOrder, nresources);
		// copy the proto-allocations into the allocation
		for (int i = 0; i < allocation.length; i++) {
			for (int k = 0; k < allocation[i].length; k++) {
				allocation[i][k] = tAllocation[i][k];
			}
		}
	}

	/**
	 * worst-case partial order: order (all nodes to be considered) must be
	 * sorted from leafs to root
	 */
	protected void computeProtoAllocations(final int[] order,
			final int nresources) {
		for (int k = 0; k < nresources; k++) {
			computeProtoAllocationsForResource(order, k);
		}
	}

	protected void computeProtoAllocationsForResource(final int[] order,
			final int k) {
		// The order must list guests before their hosts, because a host reads its guests' total
		// usage and allocations computed earlier in this pass.
		for (int i = 0; i < order.length; i++) {
			final int ind = order[i];
			if (limit[ind].length <= k) {
				continue;
			}
			tTotalUsage[ind][k] = tUsage[ind][k]
					+ overhead[ind][k] + underhead[ind][k];
			if (null != guests[ind] && 0 != guests[ind].length) {
				for (int j = 0; j < guests[ind].length; j++) {
					tTotalUsage[ind][k] += tTotalUsage[guests[ind][j]][k];
				}
				// The value from rsolv excludes the host's own overhead, which is added here.
				final float r = rsolv(tAllocation, k, ind);
				tAllocation[ind][k] = r + overhead[ind][k];
			} else {
				// A leaf's proto-allocation is its total usage: its own usage plus overhead plus
				// underhead.
				tAllocation[ind][k] = tTotalUsage[ind][k];
			}
		}
		// 2nd pass, propagate the max from host (towards leaves)
		for (int i = order.length - 1; i >= 0; i--) {
			final int ind = order[i];
			if (host[ind] >= 0 && limit[ind].length > k) {
				tAllocation[ind][k] = Math.max(tAllocation[ind][k],
						rhomin[ind][k] * (tAllocation[host[ind]][k] - overhead[host[ind]][k]));
			}
		}
	}

	protected float rsolv(final float[][] alloc, final int k, final int ind) {
		final int[] rchildrenInd = guests[ind];
		final float[] ri = new float[guests[ind].length];
		for (int ii = 0; ii < ri.length; ii++) {
			ri[ii] = alloc[rchildrenInd[ii]][k]
					/ rhomin[rchildrenInd[ii]][k];
		}

		float allocation = 0.0f;
		final float rhHat = threshold[ind][k];
		//consider the definition of threshold vs. non-threshold cases
		if (rhHat > 0.0f) {
			allocation = Math.max(tTotalUsage[ind][k] / rhHat
					- overhead[ind][k], 0.0f);
		} else if (tTotalUsage[ind][k] > 0.0f) {
			throw new IllegalArgumentException("In " + id() + ", for node="
					+ ind + ", resource-kind=" + k
					+ ": rho-hat=" + rhHat
					+ ", tTotalUsage=" + tTotalUsage[ind][k]);
		}

		// default solution
		for (int i = 0; i < rchildrenInd.length; i++) {
			// No guest may exceed its rhomax share, so the guests' share is at least alloc /
			// rhomax. For example, a guest alloc of 3 with rhomax 0.5 needs 6.
			float newAlloc = alloc[rchildrenInd[i]][k]
					/ rhomax[rchildrenInd[i]][k];
			if (allocation < newAlloc) {
				allocation = newAlloc;
			}
		}

		// Guests with the smallest alloc/rhomin ratio are the first to be bound by their minimum
		// share as the candidate allocation grows.
		final int[] sortedInd = HeapSort.sortNonDecreasing(ri);

		float r = 0.0f;
		for (int ii = 0; ii < rchildrenInd.length; ii++) {
			r += alloc[rchildrenInd[ii]][k];
		}

		float rs = 0.0f;

        final float underheadIndK = underhead[ind][k];
		for (int ii = 0; ii < sortedInd.length; ii++) {
			// the candidate allocation to the node
			final float allocCand = (underheadIndK + r) / (1.0f - rs);
			final int i = rchildrenInd[sortedInd[ii]];

			final float risl = rhomin[i][k];
			final float rii = alloc[i][k];
			// Stops at the first guest whose own allocation already meets its minimum share of the
			// candidate. Guests after it have a larger ratio and are left at their own allocation.
			if (!(rii < risl * allocCand)) {
				break;
			}
			// This guest is pinned at rhomin * A, so it moves from the fixed sum r into the share
			// sum rs.
			r = r - rii;
			rs = rs + risl;
		}

		// Solves A = underhead + the sum over guests of max(alloc_i, rhomin_i * A). For example,
		// with underhead 0, guests with alloc 2 and 6 and rhomin 0.5 and 0.1: the first guest is
		// pinned, so r = 6 and rs = 0.5, giving 6 / 0.5 = 12. The first guest then gets 0.5 * 12 =
		// 6 and the second keeps 6, summing to 12. The division assumes the pinned guests' rhomin
		// sum stays below 1.
		final float solution = (underheadIndK + r) / (1.0f - rs);
		return Math.max(allocation, solution);
	}

	public boolean canPack(final float[][] loadDelta, final int[] clusters) {
		for (int i = 0; i < clusters.length; i++) {
			for (int j = 0; j < clusterLoadPlacement[clusters[i]].length; j++) {
				// The trial starts from the committed placements, not from an earlier trial.
				for (int k = 0; k < clusterLoadPlacement[clusters[i]][j].length; k++) {
					tClusterLoadPlacement[clusters[i]][j][k] = clusterLoadPlacement[clusters[i]][j][k];
				}
			}
		}
		for (int i = 0; i < clusters.length; i++) {
			int c = clusters[i];
			for (int j = 0; j < leavesToRootsOrderPerCluster[c].length; j++) {
				int ind = leavesToRootsOrderPerCluster[c][j];
				for (int k = 0; k < allocation[ind].length; k++) {
					tAllocation[ind][k] = allocation[ind][k];
					tUsage[ind][k] = usage[ind][k];
				}
			}
		}
		// total usage of every node, so that no earlier canPack of another cluster stays in it
		for (int ind : leavesToRootsOrder) {
			for (int k = 0; k < allocation[ind].length; k++) {
				tTotalUsage[ind][k] = usage[ind][k] + overhead[ind][k] + underhead[ind][k];
				for (int g = 0; null != guests[ind] && g < guests[ind].length; g++) {
					tTotalUsage[ind][k] += tTotalUsage[guests[ind][g]][k];
				}
			}
		}
		boolean result = true;
		// Stops at the first cluster that cannot take its load. loadDelta[i] pairs with
		// clusters[i], not with the cluster index.
		for (int i = 0; i < clusters.length && result; i++) {
			result &= canPack(loadDelta[i], clusters[i]);
		}
		// keep the packed state for packLast
		if (result) {
			// Only a fully successful trial is saved. After a failure, packLast still commits the
			// last successful trial.
			clusterIndex = new int[clusters.length];
			for(int i = 0; i < clusters.length; i++) {
				clusterIndex[i] = clusters[i];
			}
			for (int i = 0; i < clusters.length; i++) {
				for (int j = 0; j < clusterLoadPlacement[clusters[i]].length; j++) {
					for (int k = 0; k < clusterLoadPlacement[clusters[i]][j].length; k++) {
						sClusterLoadPlacement[clusters[i]][j][k] = tClusterLoadPlacement[clusters[i]][j][k];
					}
				}
			}
			for (int i = 0; i < clusters.length; i++) {
				int c = clusters[i]; 
				for (int j = 0; j < leavesToRootsOrderPerCluster[c].length; j++) {
					int ind = leavesToRootsOrderPerCluster[c][j];
					for (int k = 0; k < allocation[ind].length; k++) {
						sAllocation[ind][k] = tAllocation[ind][k];
						sUsage[ind][k] = tUsage[ind][k];
					}
				}
			}
		}
		return result;
	}

    protected boolean canPack(final float[] loadDelta, final int index) {
        boolean result = true;
        for (int k = 0; k < loadDelta.length; k++) {
            // &= does not short-circuit, so every resource kind is tried and may pack into the
            // t-arrays even after one fails.
            result &= canPack(k, index, loadDelta[k]);
        }
        return result;
    }
    
    protected boolean canPack(final int k, final int index, final float ld) {
    	final float availableIncrement = computeAvailableIncrement(k, index);
    	if (logger.isLoggable(Level.FINEST)) {
    		logger.finest("In canPack[" + id() 
    				+ "](r=" + k + ", cluster=" + index + ", load=" + ld + "): tTotalUsage=" 
    				+ Arrays.deepToString(tTotalUsage)
    				+ ", tAvailable=" + Arrays.deepToString(tAvailable) 
    				+ ", wAllocation=" + Arrays.deepToString(wAllocation) 
    				+ ", clusterLoadPlacement=" + Arrays.deepToString(clusterLoadPlacement) 
    				+ ", availableIncrement=" + availableIncrement);
    	}
        if (availableIncrement < ld) {
            return false;
        }
        // With zero available increment, a zero load is accepted without touching state, and no
        // division by zero occurs in pack.
        if (availableIncrement > 0.0f) {
            pack(k, index, ld, availableIncrement);
        }
        return true;
    }
    
    protected float computeAvailableIncrement(final int k, final int index) {
    	// Refreshes working allocations and availabilities along this cluster's path for resource
    	// k before summing.
    	updateMatrices(k, index, true);
    	float indv = 0.0f;
    	for (int j = 0; j < placement[index].length; j++) {
    		indv += computeAvailableIncrementOnNode(k, index, j, placement[index][j]);
    	}
    	return indv;
    }

    /**
	 * Computes the available increment of a cluster on a single node.
	 * @param r the resource kind
	 * @param i the cluster index
	 * @param c the node index
	 * @return the available increment on that node
	 */
    protected float computeAvailableIncrement(final int r, final int i, final int c) {
    	// Passing false selects the single-node mode of updateMatrices.
    	updateMatrices(r, i, false);
    	float indv = 0.0f;
    	for (int j = 0; j < placement[i].length; j++) {
    		if(c == placement[i][j]) {
    			indv += computeAvailableIncrementOnNode(r, i, j, c);
    		}
    	}
    	return indv;
    }
    
    protected float computeAvailableIncrementOnNode(final int k, final int index, final int j, final int ind) {
    	// bounded by both the node's availability and the remaining thickness
    	return Math.min(tAvailable[ind][k],  
    			thickness[index][j][k] - tClusterLoadPlacement[index][j][k]);
    }
    
    protected void updateMatrices(final int r, final int i, final boolean updateTAvailable) {
		// Reverse order goes roots to leaves, so a host's working allocation is set before its
		// guests read it.
		for (int ind = leavesToRootsOrderPerCluster[i].length - 1; ind >= 0; ind--) {
			final int i_ = leavesToRootsOrderPerCluster[i][ind];
			if (host[i_] < 0) {
				// A root on this cluster's path is assumed to grow up to its limit. Its
				// availability is threshold * limit - totalUsage, clamped at 0. For example, 0.9 *
				// 10 - 6 = 3.
				if (isAncestor[i][i_]) {
					wAllocation[i_][r] = limit[i_][r];
					float val = threshold[i_][r] * limit[i_][r] - tTotalUsage[i_][r];
					tAvailable[i_][r] = val >= 0.0f ? val : 0.0f;
				}
				else {
					// A root off the path keeps its proto-allocation.
					wAllocation[i_][r] = tAllocation[i_][r];
				}
			}
			if (null != guests[i_] && 0 != guests[i_].length && isAncestor[i][i_]) {
				// what can be allocated to my guests
				float availGuests = Math.max(wAllocation[i_][r] - overhead[i_][r], 0.0f);
				for (int ii = 0; ii < guests[i_].length; ii++) {
					int guest = guests[i_][ii];
					// Each guest starts at the larger of its proto-allocation and its minimum
					// share of what the host can give its guests.
					wAllocation[guest][r] = Math
							.max(tAllocation[guest][r], rhomin[guest][r]
									* availGuests);
				}
				float[] increment = new float[guests[i_].length];
				float allIncrement = 0.0f;
				for (int ii = 0; ii < guests[i_].length; ii++) {
					int guest = guests[i_][ii];
					if (isAncestor[i][guest]) {
						// Headroom of a path guest up to its rhomax share of the host.
						float val = rhomax[guest][r] * (availGuests)
								- (wAllocation[guest][r]);
						increment[ii] = (val) >= 0.0f ? val : 0.0f;
						allIncrement += increment[ii];
					}
				}
				// capacity of the node left after its guests' allocations
				float availIncrementOnNode = wAllocation[i_][r] - overhead[i_][r] - underhead[i_][r];
				for (int ii = 0; ii < guests[i_].length; ii++) {
					int guest = guests[i_][ii];
					availIncrementOnNode -= wAllocation[guest][r];
				}
				if (availIncrementOnNode < 0.0f){
					availIncrementOnNode = 0.0f;
				}

				// The total increment handed out is capped by what is left on the host.
				final float scaledIncrement = Math.min(allIncrement, availIncrementOnNode);
				float[] indvAvail = new float[guests[i_].length];
				float allIncrementAvail = 0.0f;
				for (int ii = 0; ii < guests[i_].length; ii++) {
					int guest = guests[i_][ii];
					if (isAncestor[i][guest]) {
						// The guard skips the division when no guest has headroom.
						if (!(allIncrement <= 0.0f)) {
							if (updateTAvailable) {
								// share of the capped increment in proportion to the guest's increment
								wAllocation[guest][r] += (scaledIncrement * increment[ii])
										/ allIncrement;
							} else {
								// In single-node mode each guest may take up to the whole node's
								// headroom, not a proportional share.
								wAllocation[guest][r] += Math.min(
										increment[ii], availIncrementOnNode);
							}
						}
						// A guest's availability is the usage its working allocation could hold
						// under its threshold, beyond the current total usage.
						float val = threshold[guest][r] * (wAllocation[guest][r])
								- tTotalUsage[guest][r];
						indvAvail[ii] = val >= 0.0f ? val : 0.0f;
						allIncrementAvail += indvAvail[ii];						
					}
				}
				final float scaledAvail = Math.min(tAvailable[i_][r], allIncrementAvail);

				for (int ii = 0; ii < guests[i_].length; ii++) {
					int guest = guests[i_][ii];
					if (isAncestor[i][guest]) {
						if (updateTAvailable) {
							if (allIncrementAvail > 0.0f) {
								// Splits the host's availability in proportion to each guest's own
								// availability. For example, with host availability 2 and guest
								// availabilities 1 and 3, the guests get 0.5 and 1.5.
								tAvailable[guest][r] = scaledAvail
										* indvAvail[ii] / allIncrementAvail;
							} else {
								tAvailable[guest][r] = 0.0f;
							}
						} else {
							tAvailable[guest][r] = Math.min(
									tAvailable[i_][r], indvAvail[ii]);
						}
					}
				}

			}
		}
    }

    protected void pack(final int k, final int index, final float load, final float availableIncrement) {
        for (int i = 0; i < placement[index].length; i++) {
            final int ind = placement[index][i];
            final float indv = computeAvailableIncrementOnNode(k, index, i, ind); 
            // The load is split in proportion to each node's available increment. For example,
            // increments 3 and 1 (total 4) with load 2 give 1.5 and 0.5. Because the load never
            // exceeds the total, no node gets more than its own increment.
            final float indvalue = indv * load / availableIncrement;
            tUsage[ind][k] = tUsage[ind][k] + indvalue;
            tClusterLoadPlacement[index][i][k] += indvalue;
        }
        // Only the cluster's nodes are recomputed, for this resource kind only.
        computeProtoAllocationsForResource(leavesToRootsOrderPerCluster[index], k);
    }

    /**
     * Packs the specified load on the specified node for the specified resource kind.
     * 
     * @param k
     *            the resource type index
     * @param index
     *            the cluster index
     * @param load
     *            the load to add at the cluster
     * @param node
     *            the node to place the load into
     */
	public void pack(int k, int index, float load, int node) {
		for (int i = 0; i < placement[index].length; i++) {
			final int ind = placement[index][i];
			if(ind == node) {
				final float indvalue = load;
				// Negative loads are allowed. Usage and placed load are clamped at 0. A node not
				// in the placement changes nothing but the recomputation. A node listed twice gets
				// the load twice.
				tUsage[ind][k] = Math.max(0,  tUsage[ind][k] + indvalue);
				tClusterLoadPlacement[index][i][k] += indvalue;
				if(tClusterLoadPlacement[index][i][k] < 0) {
					tClusterLoadPlacement[index][i][k] = 0;
				}
			}
		}
		computeProtoAllocationsForResource(leavesToRootsOrderPerCluster[index], k);
	}
    

    public float[][] getAllocation() {
    	// Computed lazily, and only once after each packLast.
    	if(!protoAllocationsDone) {
    		recalculateProtoAllocationsFromBottom(allocation);
    		protoAllocationsDone = true;
    	}
        return allocation;
    }
    
    public float[][] getExpectedUsage() {
    	return usage;
    }



    /**
     * Commits the saved usage, allocation and load placement of the clusters last packed.
     */
    public void packLast() {
    	// Committed allocations hold only per-cluster proto-allocations, so getAllocation must
    	// re-propagate rhomin shares.
    	protoAllocationsDone = false;
    	// Requires an earlier successful canPack, since clusterIndex is set only there or copied
    	// by replaceContents.
    	for (int i = 0; i < clusterIndex.length; i++) {
    		packLast(clusterIndex[i]);
    	}
    }


    /**
     * Commits the saved usage, allocation and load placement of the given cluster.
     * 
     * @param clusterIndex the cluster last packed, to be updated in this
     */
    protected void packLast(int clusterIndex) {
    	for(int j = 0; j < leavesToRootsOrderPerCluster[clusterIndex].length; j++) {
    		final int ind = leavesToRootsOrderPerCluster[clusterIndex][j];
    		packLast(clusterIndex, ind);
    	}

        for (int j = 0; j < clusterLoadPlacement[clusterIndex].length; j++) {
        	for (int k = 0; k < clusterLoadPlacement[clusterIndex][j].length; k++) {
        		clusterLoadPlacement[clusterIndex][j][k] = sClusterLoadPlacement[clusterIndex][j][k];
        	}
        }
    }

    /**
     * Fills the usage and allocation for the last packed cluster
     * 
     * @param clusterIndex
     * @param ind
     */
    protected void packLast(int clusterIndex, int ind) {
    	for (int k = 0; k < allocation[ind].length; k++) {
            allocation[ind][k] = sAllocation[ind][k];
            usage[ind][k] = sUsage[ind][k];
        }
    }

    /**
     * Propagates allocations from the roots towards the leaves.
     * @param alloc the allocations to take for root nodes
     */
    protected void recalculateProtoAllocationsFromBottom(float[][] alloc) {
		int nresources = 0;
		for (int i = 0; i < leavesToRootsOrder.length; i++) {
			nresources = Math.max(nresources,
					limit[leavesToRootsOrder[i]].length);
		}
		for (int k = 0; k < nresources; k++) {
			// Reverse order goes roots to leaves, so each guest reads its host's final value.
			for (int i = leavesToRootsOrder.length - 1; i >= 0; i--) {
				final int ind = leavesToRootsOrder[i];
				if (limit[ind].length > k) {
					// propagates the max from host (towards leaves)
					if (host[ind] >= 0) {
						allocation[ind][k] = Math.max(allocation[ind][k],
								rhomin[ind][k] * (allocation[host[ind]][k] - overhead[host[ind]][k]));
					}
					else {
						// Roots take the given value. getAllocation passes allocation itself, so
						// roots keep their current allocation.
						allocation[ind][k] = alloc[ind][k];
					}
				}
			}
		}
    }

    
	public float[][][] getClusterLoadPlacement() {
		return clusterLoadPlacement;
	}

	protected static final String VP_NL = System.getProperty("line.separator");

	protected StringBuilder toStringHelper() {
		StringBuilder sb = new StringBuilder();
		sb.append("guests=").append(Arrays.deepToString(guests)).append(VP_NL);
		sb.append("host=").append(Arrays.toString(host)).append(VP_NL);
		sb.append("limit=").append(Arrays.deepToString(limit)).append(VP_NL);
		sb.append("rhomin=").append(Arrays.deepToString(rhomin)).append(VP_NL);
		sb.append("rhomax=").append(Arrays.deepToString(rhomax)).append(VP_NL);
		sb.append("overhead=").append(Arrays.deepToString(overhead)).append(VP_NL);
		sb.append("underhead=").append(Arrays.deepToString(underhead)).append(VP_NL);
		sb.append("placement=").append(Arrays.deepToString(placement)).append(VP_NL);
		sb.append("thickness=").append(Arrays.deepToString(thickness)).append(VP_NL);
		sb.append("allocation=").append(Arrays.deepToString(allocation)).append(VP_NL);
		sb.append("usage=").append(Arrays.deepToString(usage)).append(VP_NL);
		sb.append("clusterLoadPlacement=").append(Arrays.deepToString(clusterLoadPlacement)).append(VP_NL);
		sb.append("leavesToRootsOrder=").append(Arrays.toString(leavesToRootsOrder)).append(VP_NL);
		sb.append("leavesToRootsOrderPerCluster=").append(Arrays.deepToString(leavesToRootsOrderPerCluster)).append(VP_NL);
		sb.append("isAncestor=").append(Arrays.deepToString(isAncestor)).append(VP_NL);
		sb.append("clusterIndex=").append(Arrays.toString(clusterIndex)).append(VP_NL);
		sb.append("threshold=").append(Arrays.deepToString(threshold));
		return sb;
	}

	@Override
	public String toString() {
		return toStringHelper().toString();
	}

	boolean localArraysDeepEquals(final Object[] a1, final Object[] a2, final String name, final Collection<String> diffs) {
		final boolean r = Arrays.deepEquals(a1, a2);
		// A name is added only when the arrays differ and a collection is given.
		if(!r && null != diffs) {
			diffs.add(name);
		}
		return r;
	}
	
	boolean localArraysEquals(final int[] a1, final int[] a2, final String name, final Collection<String> diffs) {
		final boolean r = Arrays.equals(a1, a2);
		if(!r && null != diffs) {
			diffs.add(name);
		}
		return r;
	}
	
	/**
	 * 
	 * @param other
	 * @param diffs collects the names of differing arrays, may be null
	 * @return true if all compared arrays are equal else false
	 */
	public boolean deepPackerEquals(final VirtualizationPackerFractional other, final Collection<String> diffs) {
		// & instead of && compares every array, so all differing names are collected. The t- and
		// s-arrays, clusterIndex and protoAllocationsDone are not compared.
		boolean result = true;
		
		result &= localArraysDeepEquals(this.guests, other.guests, "guests", diffs);
		result &= localArraysEquals(this.host, other.host, "host", diffs);
		result &= localArraysDeepEquals(this.limit, other.limit, "limit", diffs);
		result &= localArraysDeepEquals(this.rhomin, other.rhomin, "rhomin", diffs);
		result &= localArraysDeepEquals(this.rhomax, other.rhomax, "rhomax", diffs);
		result &= localArraysDeepEquals(this.overhead, other.overhead, "overhead", diffs);
		result &= localArraysDeepEquals(this.underhead, other.underhead, "underhead", diffs);
		
		result &= localArraysDeepEquals(this.placement, other.placement, "placement", diffs);
		result &= localArraysDeepEquals(this.thickness, other.thickness, "thickness", diffs);
		result &= localArraysDeepEquals(this.allocation, other.allocation, "allocation", diffs);
		result &= localArraysDeepEquals(this.usage, other.usage, "usage", diffs);
		result &= localArraysDeepEquals(this.clusterLoadPlacement, other.clusterLoadPlacement, "clusterLoadPlacement", diffs);
		
		result &= localArraysEquals(this.leavesToRootsOrder, other.leavesToRootsOrder, "leavesToRootsOrder", diffs);
		result &= localArraysDeepEquals(this.leavesToRootsOrderPerCluster, other.leavesToRootsOrderPerCluster, "leavesToRootsOrderPerCluster", diffs);		
		result &= localArraysDeepEquals(this.isAncestor, other.isAncestor, "isAncestor", diffs);
		result &= localArraysDeepEquals(this.threshold, other.threshold, "threshold", diffs);
		
		return result;
	}
	
}
