/*
 * Exercises packers from the two factories on small node trees with one or two resources per node.
 * The Packer from PackerFactoryImpl tests a candidate load with canPack and keeps it only after
 * packLast; the tests show that a refused or uncommitted canPack leaves no load behind. The
 * PackerForAPC from PackerFactoryForAPCImpl reports the room left for a cluster with
 * computeAvailableIncrement and commits at once with pack, in fractional and non-fractional forms.
 * Guest limits, host sharing and a usage threshold shape what it offers.
 */
package com.ibm.apc.algorithms.packer.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.apc.algorithms.packer.Packer;
import com.ibm.apc.algorithms.packer.PackerForAPC;

class PackerTest {

    /** Root nodes without guests, one resource each; cluster c on nodes placement[c], thickness 10. */
    private static Packer packer(float[] limits, int[][] placement) {
        // Every node is a root: it has no guests, host -1 and one resource whose limit comes from
        // limits. The fourth and fifth factory arguments are all 1, and the sixth and seventh all
        // 0.
        int n = limits.length;
        float[][] limit = new float[n][];
        float[][] zero = new float[n][];
        float[][] one = new float[n][];
        int[][] guests = new int[n][0];
        int[] host = new int[n];
        for (int i = 0; i < n; i++) {
            limit[i] = new float[] { limits[i] };
            zero[i] = new float[1];
            one[i] = new float[] { 1 };
            host[i] = -1;
        }
        // One thickness of 10 for each node a cluster is placed on, so thickness mirrors the shape
        // of placement.
        float[][][] thickness = new float[placement.length][][];
        for (int c = 0; c < placement.length; c++) {
            thickness[c] = new float[placement[c].length][];
            for (int j = 0; j < placement[c].length; j++) {
                thickness[c][j] = new float[] { 10 };
            }
        }
        return new PackerFactoryImpl().make(guests, host, limit, one, one, zero, zero, placement, thickness);
    }

    @Test
    void canPackIsTentativeUntilPackLast() {
        Packer packer = packer(new float[] { 10 }, new int[][] { { 0 }, { 0 } });
        assertTrue(packer.canPack(new float[][] { { 4 } }, new int[] { 0 }));
        // Commits the 4 for cluster 0, which is why 7 for cluster 1 then fails (4 + 7 > 10) while
        // 6 fits exactly.
        packer.packLast();
        assertFalse(packer.canPack(new float[][] { { 7 } }, new int[] { 1 }));
        assertTrue(packer.canPack(new float[][] { { 6 } }, new int[] { 1 }));
        // Still 4: the successful canPack of 6 does not appear in the usage until packLast.
        assertArrayEquals(new float[][] { { 4 } }, packer.getExpectedUsage());
        packer.packLast();
        assertArrayEquals(new float[][] { { 10 } }, packer.getExpectedUsage());
        // Per-cluster loads indexed [cluster][node of its placement][resource].
        assertArrayEquals(new float[][][] { { { 4 } }, { { 6 } } }, packer.getClusterLoadPlacement());
        assertArrayEquals(new float[][] { { 10 } }, packer.getAllocation());
    }

    @Test
    void loadIsSpreadInProportionToWhatEachNodeHasLeft() {
        Packer packer = packer(new float[] { 10, 5 }, new int[][] { { 0, 1 } });
        assertTrue(packer.canPack(new float[][] { { 9 } }, new int[] { 0 }));
        packer.packLast();
        // The 9 is split 2:1, like the limits 10 and 5, giving 6 and 3.
        assertArrayEquals(new float[][] { { 6 }, { 3 } }, packer.getExpectedUsage());
    }

    @Test
    void canPackNotCommittedLeavesNoTrace() {
        Packer packer = packer(new float[] { 10 }, new int[][] { { 0 } });
        assertTrue(packer.canPack(new float[][] { { 6 } }, new int[] { 0 }));
        // A second 6 on a limit of 10 only fits because the first was never committed.
        assertTrue(packer.canPack(new float[][] { { 6 } }, new int[] { 0 }));

        packer = packer(new float[] { 10 }, new int[][] { { 0 }, { 0 } });
        // cluster 0 fits, cluster 1 then does not: nothing of the 4 may stay
        assertFalse(packer.canPack(new float[][] { { 4 }, { 7 } }, new int[] { 0, 1 }));
        // The full 10 still fits for cluster 1, so the 4 that fitted for cluster 0 inside the
        // refused call was undone.
        assertTrue(packer.canPack(new float[][] { { 10 } }, new int[] { 1 }));
    }

    @Test
    void nodesWithDifferentResourceCounts() {
        // Node 0 has one resource and node 1 has two; cluster 1, placed on node 1 only, carries a
        // two-element load.
        Packer packer = new PackerFactoryImpl().make(new int[][] { {}, {} }, new int[] { -1, -1 },
                new float[][] { { 10 }, { 10, 10 } }, new float[][] { { 1 }, { 1, 1 } },
                new float[][] { { 1 }, { 1, 1 } }, new float[][] { { 0 }, { 0, 0 } },
                new float[][] { { 0 }, { 0, 0 } }, new int[][] { { 0 }, { 1 } },
                new float[][][] { { { 10 } }, { { 10, 10 } } });
        assertTrue(packer.canPack(new float[][] { { 4, 5 } }, new int[] { 1 }));
        packer.packLast();
        assertArrayEquals(new float[][] { { 0 }, { 4, 5 } }, packer.getExpectedUsage());

        // node 0, of one kind, comes first: the second kind of node 1 is still computed
        packer = new PackerFactoryImpl().make(new int[][] { {}, {} }, new int[] { -1, -1 },
                new float[][] { { 10 }, { 10, 10 } }, new float[][] { { 1 }, { 1, 1 } },
                new float[][] { { 1 }, { 1, 1 } }, new float[][] { { 0 }, { 1, 2 } },
                new float[][] { { 0 }, { 0, 0 } }, new int[][] { { 0 }, { 1 } },
                new float[][][] { { { 10 } }, { { 10, 10 } } });
        // The sixth factory argument comes back as the allocation before any packing, per node and
        // resource.
        assertArrayEquals(new float[][] { { 0 }, { 1, 2 } }, packer.getAllocation());
        PackerForAPC nonFractional = new PackerFactoryForAPCImpl().make(new int[][] { {}, {} },
                new int[] { -1, -1 }, new float[][] { { 10 }, { 10, 10 } }, new float[][] { { 0 }, { 0, 3 } },
                new int[][] { { 1 } }, new float[][][] { { { 10, 10 } } }, new int[] { 2 },
                new float[][] { { 1 }, { 1, 1 } });
        // Node 1's limits of 10 and 10, less its fourth-argument values 0 and 3, leave 10 and 7.
        assertArrayEquals(new float[] { 10, 7 }, nonFractional.computeAvailableIncrement(0));
    }

    @Test
    void fractionalPackerForAPCSharesHostAmongGuests() {
        // host 0 (limit 10) runs guests 1 and 2, each entitled to at most 0.6 of it;
        // cluster 0 runs on guest 1, cluster 1 on guest 2
        PackerForAPC packer = new PackerFactoryForAPCImpl().make(new int[][] { { 1, 2 }, {}, {} },
                new int[] { -1, 0, 0 }, new float[][] { { 10 }, { 10 }, { 10 } },
                new float[][] { { 0 }, { 0.2f }, { 0.2f } }, new float[][] { { 1 }, { 0.6f }, { 0.6f } },
                new float[][] { { 0 }, { 0 }, { 0 } }, new float[][] { { 0 }, { 0 }, { 0 } },
                new int[][] { { 1 }, { 2 } }, new float[][][] { { { 10 } }, { { 10 } } }, new int[] { 1, 1 });
        // 6 is the 0.6 share of the host's 10 while nothing is used yet.
        float[] increment = packer.computeAvailableIncrement(0);
        assertArrayEquals(new float[] { 6 }, increment);
        // Packs the whole increment; pack commits without any packLast.
        packer.pack(0, increment, increment);
        assertArrayEquals(new float[][] { { 6 }, { 0 } }, packer.getClusterAllocation());
        // only 4 of the host are left for guest 2
        assertArrayEquals(new float[] { 4 }, packer.computeAvailableIncrement(1));
    }

    @Test
    void fractionalPackerForAPCKeepsThreshold() {
        // a node may be used up to half its limit
        PackerForAPC packer = new PackerFactoryForAPCImpl().make(new int[][] { {} }, new int[] { -1 },
                new float[][] { { 10 } }, new float[][] { { 1 } }, new float[][] { { 1 } }, new float[][] { { 0 } },
                new float[][] { { 0 } }, new int[][] { { 0 } }, new float[][][] { { { 10 } } }, new int[] { 1 },
                new float[][] { { 0.5f } });
        // The last factory argument 0.5 times the limit 10, with nothing used yet.
        assertArrayEquals(new float[] { 5 }, packer.computeAvailableIncrement(0));
    }

    /**
     * One node of limit 10 with nothing used and two clusters on it with thickness 10. The last
     * argument is 1 where the threshold test used 0.5, so the full limit is on offer, as the
     * increment of 10 shows.
     */
    private static PackerForAPC nonFractional() {
        return new PackerFactoryForAPCImpl().make(new int[][] { {} }, new int[] { -1 }, new float[][] { { 10 } },
                new float[][] { { 0 } }, new int[][] { { 0 }, { 0 } }, new float[][][] { { { 10 } }, { { 10 } } },
                new int[] { 1, 1 }, new float[][] { { 1 } });
    }

    @Test
    void nonFractionalPackerForAPCPacksAndCommits() {
        PackerForAPC packer = nonFractional();
        float[] increment = packer.computeAvailableIncrement(0);
        assertArrayEquals(new float[] { 10 }, increment);
        // Places 4 of the 10 offered; pack takes effect at once.
        packer.pack(0, new float[] { 4 }, increment);
        assertArrayEquals(new float[][] { { 4 }, { 0 } }, packer.getClusterAllocation());
        // Cluster 1 on node 0 sees the 10 less cluster 0's 4.
        assertArrayEquals(new float[] { 6 }, packer.computeAvailableIncrementOnNode(1, 0));
        // Fills the remaining 6, so usage reaches the limit and no increment is left for cluster
        // 0.
        packer.pack(1, new float[] { 6 }, 0);
        assertArrayEquals(new float[][] { { 4 }, { 6 } }, packer.getClusterAllocation());
        assertArrayEquals(new float[][] { { 10 } }, packer.getExpectedUsage());
        assertArrayEquals(new float[] { 0 }, packer.computeAvailableIncrement(0));
    }

    @Test
    void nonFractionalCanPackNotCommittedLeavesNoTrace() {
        PackerForAPC packer = nonFractional();
        // The same uncommitted-canPack checks as for the fractional packer: repeated 6s both fit,
        // and after the refused pair the full 10 still fits for cluster 1.
        assertTrue(packer.canPack(new float[][] { { 6 } }, new int[] { 0 }));
        assertTrue(packer.canPack(new float[][] { { 6 } }, new int[] { 0 }));
        assertFalse(packer.canPack(new float[][] { { 4 }, { 7 } }, new int[] { 0, 1 }));
        assertTrue(packer.canPack(new float[][] { { 10 } }, new int[] { 1 }));
    }

    @Test
    void nonFractionalGuestIsOfferedOnlyWhatItsOwnLimitLeaves() {
        // host 0 (limit 10) runs guests 1 and 2 (limit 6); cluster 0 on guest 1, cluster 1 on guest 2
        PackerForAPC packer = new PackerFactoryForAPCImpl().make(new int[][] { { 1, 2 }, {}, {} },
                new int[] { -1, 0, 0 }, new float[][] { { 10 }, { 6 }, { 6 } },
                new float[][] { { 0 }, { 0 }, { 0 } }, new int[][] { { 1 }, { 2 } },
                new float[][][] { { { 10 } }, { { 10 } } }, new int[] { 1, 1 },
                new float[][] { { 1 }, { 1 }, { 1 } });
        // Each cluster packs part of what it is offered, 4 on guest 1 and 3 on guest 2, leaving 3
        // on the host.
        packer.pack(0, new float[] { 4 }, packer.computeAvailableIncrement(0));
        packer.pack(1, new float[] { 3 }, packer.computeAvailableIncrement(1));
        // guest 1 has 2 of its 6 left; the host's 3 are not its own
        assertArrayEquals(new float[] { 2 }, packer.computeAvailableIncrement(0));
        // Asked twice to show that the query alters nothing; cluster 0 on node 1 sees guest 1's 2
        // left.
        assertArrayEquals(new float[] { 2 }, packer.computeAvailableIncrementOnNode(0, 1));
        assertArrayEquals(new float[] { 2 }, packer.computeAvailableIncrementOnNode(0, 1));
    }

    @Test
    void canPackOfAnotherTreeLeavesNoTrace() {
        // root 0 holds guests 1 and 2, guest 2 holds guest 3; cluster 0 on node 3, cluster 1 on node 1
        int[][] guests = { { 1, 2 }, {}, { 3 }, {} };
        int[] host = { -1, 0, 0, 2 };
        float[][] limit = { { 10 }, { 10 }, { 10 }, { 10 } };
        float[][] zero = { { 0 }, { 0 }, { 0 }, { 0 } };
        float[][] one = { { 1 }, { 1 }, { 1 }, { 1 } };
        int[][] placement = { { 3 }, { 1 } };
        float[][][] thickness = { { { 10 } }, { { 10 } } };
        // Here the fourth factory argument is 0 and the fifth is 1, unlike the helper's 1 and 1.
        Packer packer = new PackerFactoryImpl().make(guests, host, limit, zero, one, zero, zero, placement, thickness);
        assertTrue(packer.canPack(new float[][] { { 6 } }, new int[] { 0 }));
        // Both 6s lie under root 0 of limit 10, so the second fits only if the first canPack left
        // no load anywhere in the tree.
        assertTrue(packer.canPack(new float[][] { { 6 } }, new int[] { 1 }));

        PackerForAPC nonFractional = new PackerFactoryForAPCImpl().make(guests, host, limit, zero, placement,
                thickness, new int[] { 1, 1 }, one);
        // The non-fractional packer must likewise leave no trace across nodes 3 and 1 of the same
        // tree.
        assertTrue(nonFractional.canPack(new float[][] { { 6 } }, new int[] { 0 }));
        assertTrue(nonFractional.canPack(new float[][] { { 6 } }, new int[] { 1 }));
    }
}
