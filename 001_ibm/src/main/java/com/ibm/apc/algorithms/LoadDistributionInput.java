package com.ibm.apc.algorithms;

import com.ibm.apc.algorithms.packer.impl.PackerHelpers;

/**
 * Adds mapping between per-replica placements and per-root totals, where a root is a node reached
 * by following host links until a negative entry.
 */
public class LoadDistributionInput extends PackerInput {

	/**
	 * An array of size |A| x Ra. For each application a it provides Ra lower
	 * bounds of CPU demands for node groups to which Ra applications replicas
	 * can be allocated.
	 */
	public float[][][] minAllocForAppl;

	/**
	 * An array of size |A| x NG. For each application a, it provides NG upper
	 * bounds of CPU demands for node groups. The values of NG (node group)
	 * upper bound is set to 0 if all nodes in that node group can never host
	 * application a
	 */
	public float[][] maxAllocForAppl;

	/**
	 * An array of size |A| x NG. For each application a, it provides CPU demand
	 * that needs to be assigned to the designated node group. The values of the
	 * array is negative. The absolute value of the designated demand is the sum
	 * of lower bounds of those application instances for whose version the node
	 * group is designated.
	 */
	public float[][] avgAllocForGroup;

	/**
	 * An array of size |A| that provides the tareget utility level of each
	 * application.
	 */
	public float[] targetUtilities;

	/**
	 * For each application and instance, the indices of the nodes that host
	 * its replicas.
	 */
	public int[][][] placement3D;

	/**
	 * For each application, instance and replica, the thickness of that
	 * replica.
	 */
	public float[][][][] thickness4D;

	public float[][][][] minAlloc;

	/**
	 * An array of size |NG|. The size of each entry equals to the CPU capacity
	 * per node available for the demand of load independent and minimum
	 * required load dependent demand.
	 */
	public float[] loadDependentCapacity;

	/**
	 * Indexed [app][instance][root slot]: the number of replicas of that instance under root
	 * rootIndices[slot], filled by getOldData.
	 */
	public int[][][] oldPlacement;

	/**
	 * Same shape as oldPlacement, holding the summed replica thickness.
	 */
	public float[][][] oldThickness;

	/**
	 * rootIndices[slot] is the node index of that root. noRoots must be at least
	 * rootIndices.length, since arrays sized by noRoots are indexed by slot.
	 */
	public int[] rootIndices;

	public int noRoots;

	public LoadDistributionInput deepCopy() {
		return new LoadDistributionInput(this);
	}

	public LoadDistributionInput() {
	}

	public LoadDistributionInput(LoadDistributionInput loadDistributionInput) {
		super(loadDistributionInput);
		this.minAllocForAppl = PackerHelpers
				.copyArray(loadDistributionInput.minAllocForAppl);
		this.maxAllocForAppl = PackerHelpers
				.copyArray(loadDistributionInput.maxAllocForAppl);
		this.avgAllocForGroup = PackerHelpers
				.copyArray(loadDistributionInput.avgAllocForGroup);
		this.targetUtilities = PackerHelpers
				.copyArray(loadDistributionInput.targetUtilities);
		this.placement3D = PackerHelpers
				.copyArray(loadDistributionInput.placement3D);
		this.thickness4D = PackerHelpers
				.copyArray(loadDistributionInput.thickness4D);
		this.minAlloc = PackerHelpers
				.copyArray(loadDistributionInput.minAlloc);
		this.loadDependentCapacity = PackerHelpers
				.copyArray(loadDistributionInput.loadDependentCapacity);
		this.oldPlacement = PackerHelpers
				.copyArray(loadDistributionInput.oldPlacement);
		this.oldThickness = PackerHelpers
				.copyArray(loadDistributionInput.oldThickness);
		this.rootIndices = PackerHelpers
				.copyArray(loadDistributionInput.rootIndices);
		this.noRoots = loadDistributionInput.noRoots;
		// useFlow's initializer runs before this body despite being declared later, so the copied
		// value is kept.
		this.useFlow = loadDistributionInput.useFlow;
	}

	public boolean useFlow = false;

	/**
	 * Aggregates the current placement and thickness per root node.
	 */
	public void getOldData() {

		// A root's capacity is the first column of its limit row.
		loadDependentCapacity = new float[noRoots];
		for (int i = 0; i < rootIndices.length; i++) {
			loadDependentCapacity[i] = limit[rootIndices[i]][0];
		}

		oldPlacement = new int[placement3D.length][][];
		oldThickness = new float[placement3D.length][][];

		for (int app = 0; app < oldPlacement.length; app++) {
			oldPlacement[app] = new int[placement3D[app].length][noRoots];
			oldThickness[app] = new float[placement3D[app].length][noRoots];
			for (int instance = 0; instance < oldPlacement[app].length; instance++) {
				for (int r = 0; r < oldPlacement[app][instance].length; r++) {
					oldPlacement[app][instance][r] = 0;
					oldThickness[app][instance][r] = 0;
				}
				for (int replica = 0; replica < placement3D[app][instance].length; replica++) {
					int root = placement3D[app][instance][replica];
					// The host chain must end at a negative entry, or this loop never terminates.
					while (host[root] >= 0)
						root = host[root];
					for (int rootIndex = 0; rootIndex < rootIndices.length; rootIndex++) {
						if (rootIndices[rootIndex] == root) {
							oldPlacement[app][instance][rootIndex]++;
							oldThickness[app][instance][rootIndex] += thickness4D[app][instance][replica][0];
						}
					}
				}
			}
		}
	}

	/**
	 * Sums per-replica values into per-root totals: two replicas under one root holding 2.0 and
	 * 3.0 give 5.0 in that slot. Replicas are looked up in placement3D, so newPlacement must match
	 * its shape. Replicas whose root is not in rootIndices are dropped.
	 */
	public float[][][] getOldResult(float[][][][] newPlacement) {
		float[][][] newResult = new float[newPlacement.length][][];
		for (int app = 0; app < newResult.length; app++) {
			newResult[app] = new float[newPlacement[app].length][noRoots];
			for (int instance = 0; instance < newResult[app].length; instance++) {
				for (int replica = 0; replica < newPlacement[app][instance].length; replica++) {
					int root = placement3D[app][instance][replica];
					while (host[root] >= 0)
						root = host[root];
					for (int rootIndex = 0; rootIndex < rootIndices.length; rootIndex++) {
						if (rootIndices[rootIndex] == root) {
							newResult[app][instance][rootIndex] += newPlacement[app][instance][replica][0];
							break;
						}
					}
				}
			}
		}
		return newResult;
	}

	/**
	 * Reverse mapping: each replica receives the whole value of its root, not a share. Two
	 * replicas under a root holding 5.0 both get 5.0. Replicas with no matching root keep 0.
	 */
	public float[][][][] getNewResult(float[][][] newPlacement) {
		float[][][][] newResult = new float[newPlacement.length][][][];

		for (int app = 0; app < newPlacement.length; app++) {
			newResult[app] = new float[newPlacement[app].length][][];
			for (int instance = 0; instance < newPlacement[app].length; instance++) {
				newResult[app][instance] = new float[placement3D[app][instance].length][1];
				for (int replica = 0; replica < placement3D[app][instance].length; replica++) {
					int root = placement3D[app][instance][replica];
					while (host[root] >= 0)
						root = host[root];
					for (int rootIndex = 0; rootIndex < rootIndices.length; rootIndex++) {
						if (rootIndices[rootIndex] == root) {
							newResult[app][instance][replica][0] = newPlacement[app][instance][rootIndex];
							break;
						}
					}
				}
			}
		}
		return newResult;
	}
}
