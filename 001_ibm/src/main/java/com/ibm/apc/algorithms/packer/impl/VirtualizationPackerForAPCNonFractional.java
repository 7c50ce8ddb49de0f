/*
 * Adapts the non-fractional packer to the APC interface with a per-cluster allocation vector sized
 * by resourceCounts. The compute methods reset the cluster's t* scratch arrays from the current
 * placement, allocation and usage, then query the superclass once per resource. The pack methods
 * call the superclass pack per resource and then packLast, which adds the change between
 * tClusterLoadPlacement and clusterLoadPlacement to clusterAllocation. Unlike the fractional
 * variant, nothing is copied into s* arrays.
 */
package com.ibm.apc.algorithms.packer.impl;

import com.ibm.apc.algorithms.packer.PackerForAPC;

import java.util.Arrays;
import java.util.Collection;

public class VirtualizationPackerForAPCNonFractional extends
        VirtualizationPackerNotFractional implements PackerForAPC {
    /**
     * One row per cluster of length resourceCounts[cluster]; it starts at zero and grows in
     * packLast.
     */
    protected float[][] clusterAllocation;

    protected VirtualizationPackerForAPCNonFractional() {
        super();
    }
    
    protected VirtualizationPackerForAPCNonFractional(
            final int[][] guests,
            final int[] host,
            final float[][] limit, final float[][] overhead,
            final int[][] placement,
            final float[][][] thickness, 
            final int[] resourceCounts,
            final float[][] threshold) {
        // this() chains to the no-argument superclass constructor before init fills the fields.
        this();
        init(guests, host,
                limit, overhead,
                placement, thickness,
                resourceCounts, threshold);
    }

    protected void init(
            final int[][] guests,
            final int[] host,
            final float[][] limit,final float[][] overhead,
            final int[][] placement,
            final float[][][] thickness, 
            final int[] resourceCounts,
            final float[][] threshold) {
        // Called first because the row count below is read from clusterLoadPlacement, which this
        // class does not assign; resourceCounts must have an entry for each of those rows.
        super.init(guests, host,
                limit, overhead, placement,
                thickness, threshold);
        this.clusterAllocation = new float[this.clusterLoadPlacement.length][];
        for (int i = 0; i < this.clusterAllocation.length; i++) {
            this.clusterAllocation[i] = new float[resourceCounts[i]];
        }
    }

    /**
     * Takes the superclass state from that and replaces clusterAllocation with
     * PackerHelpers.copyArray of that packer's array.
     */
    protected void replaceContents(
            final VirtualizationPackerForAPCNonFractional that) {
        super.replaceContents(that);
        this.clusterAllocation = PackerHelpers
                .copyArray(that.clusterAllocation);
    }

    @Override
    public float[] computeAvailableIncrement(final int clusterId) {
        // Resetting the scratch placement and the listed nodes' scratch allocation and usage makes
        // each call start from current values, not from what an earlier compute or pack left
        // behind.
        for (int i = 0; i < this.clusterLoadPlacement[clusterId].length; i++) {
            for (int j = 0; j < this.clusterLoadPlacement[clusterId][i].length; j++) {
                this.tClusterLoadPlacement[clusterId][i][j] = this.clusterLoadPlacement[clusterId][i][j];
            }
        }
        for (int nodeIndex = 0; nodeIndex < this.leavesToRootsOrderPerCluster[clusterId].length; nodeIndex++) {
            final int nodeInstanceIndex = this.leavesToRootsOrderPerCluster[clusterId][nodeIndex];
            for (int i = 0; i < this.allocation[nodeInstanceIndex].length; i++) {
                this.tAllocation[nodeInstanceIndex][i] = this.allocation[nodeInstanceIndex][i];
                this.tUsage[nodeInstanceIndex][i] = this.usage[nodeInstanceIndex][i];
            }
        }
        // One result per resource, so the array has resourceCounts[clusterId] entries.
        final float[] increment = new float[this.clusterAllocation[clusterId].length];
        for (int i = 0; i < this.clusterAllocation[clusterId].length; i++) {
            increment[i] = super.computeAvailableIncrement(i, clusterId);
        }
        return increment;
    }
    
    @Override
    public float[] computeAvailableIncrementOnNode(final int clusterId, final int nodeIndex) {
        for (int i = 0; i < this.clusterLoadPlacement[clusterId].length; i++) {
            for (int j = 0; j < this.clusterLoadPlacement[clusterId][i].length; j++) {
                this.tClusterLoadPlacement[clusterId][i][j] = this.clusterLoadPlacement[clusterId][i][j];
            }
        }
        for (int nodeIndexNodesToRootsOrder = 0; nodeIndexNodesToRootsOrder < this.leavesToRootsOrderPerCluster[clusterId].length; nodeIndexNodesToRootsOrder++) {
            final int nodeInstanceIndex = this.leavesToRootsOrderPerCluster[clusterId][nodeIndexNodesToRootsOrder];
            for (int i = 0; i < this.allocation[nodeInstanceIndex].length; i++) {
                this.tAllocation[nodeInstanceIndex][i] = this.allocation[nodeInstanceIndex][i];
                this.tUsage[nodeInstanceIndex][i] = this.usage[nodeInstanceIndex][i];
            }
        }
        final float[] increment = new float[this.clusterAllocation[clusterId].length];
        for (int i = 0; i < increment.length; i++) {
            // Same reset as above, with nodeIndex passed to the three-argument superclass overload
            // for each resource.
            increment[i] = super.computeAvailableIncrement(i, clusterId, nodeIndex);
        }
        return increment;
    }
    
    /**
     * Reads one entry per resource from each array; packLast then works directly on the t*
     * placement left after the superclass calls, without an s* copy step.
     */
    @Override
    public void pack(final int clusterId, final float[] clusterIncrement, final float[] availableIncrement) {
        for (int i = 0; i < this.clusterAllocation[clusterId].length; i++) {
            super.pack(i, clusterId, clusterIncrement[i], availableIncrement[i]);
        }
        // clusterId becomes the sole entry of clusterIndex before packLast.
        this.clusterIndex = new int[] { clusterId };
        packLast(clusterId);
    }

    /**
     * Node-targeted form: node replaces the available increment in each per-resource superclass
     * call.
     */
    @Override
    public void pack(final int clusterId, final float[] proposedClusterIncrement, final int node) {
        for (int i = 0; i < this.clusterAllocation[clusterId].length; i++) {
            super.pack(i, clusterId, proposedClusterIncrement[i], node);
        }
        this.clusterIndex = new int[] { clusterId };
        packLast(clusterId);
    }
    
    /**
     * For each resource j, adds the sum over rows i of tClusterLoadPlacement minus
     * clusterLoadPlacement; rows t = {4}, {2} against c = {1}, {2} add 3. Row lengths above
     * resourceCounts[clusterId] throw ArrayIndexOutOfBoundsException.
     */
    @Override
    protected void packLast(final int clusterId) {
        for (int i = 0; i < this.clusterLoadPlacement[clusterId].length; i++) {
            for (int j = 0; j < this.clusterLoadPlacement[clusterId][i].length; j++) {
                this.clusterAllocation[clusterId][j] += this.tClusterLoadPlacement[clusterId][i][j]
                        - this.clusterLoadPlacement[clusterId][i][j];
            }
        }
        // Called after the sum, so the difference uses clusterLoadPlacement as it was before the
        // superclass step.
        super.packLast(clusterId);
    }

    /**
     * Hands out the live array, not a copy.
     */
    public float[][] getClusterAllocation() {
        return this.clusterAllocation;
    }

    @Override
    protected StringBuilder toStringHelper() {
        final StringBuilder strBldr = super.toStringHelper().append(VP_NL);
        strBldr.append("clusterAllocation=").append(
                Arrays.deepToString(this.clusterAllocation));
        return strBldr;
    }

    @Override
    public String toString() {
        return toStringHelper().toString();
    }

    public boolean deepPackerEquals(
            final VirtualizationPackerForAPCNonFractional that,
            final Collection<String> queue) {
        // &= keeps evaluating, so clusterAllocation is compared even after a superclass mismatch.
        boolean e = super.deepPackerEquals(that, queue);
        e &= localArraysDeepEquals(this.clusterAllocation,
                that.clusterAllocation, "clusterAllocation", queue);
        return e;
    }
}
