/*
 * Tracks copy lineage and edit counts so two versioners can tell whether they describe the same
 * state. Each versioner holds an ancestry array, its own version counter and a counter of copies
 * made at the current version. The copying constructor extends the parent's ancestry with the
 * parent's version and copy number, then bumps the parent's copy counter. equals treats a fresh
 * copy as equal to its source until either side calls incVersion.
 */
package com.ibm.apc.helpers.versioner;

import java.util.Arrays;

public class Versioner {
    private static final String fullClassName = Versioner.class.getName();
    private static final String shortClassName = fullClassName.substring(fullClassName.lastIndexOf('.') + 1);

    /**
     * Root ancestry of one entry; ancestries built from it grow by pairs, so their lengths are
     * always odd.
     */
    private static final int INITIAL_ANCESTRY[] = {0};
    /**
     * After the leading entry, one (version, copy number) pair for each ancestor, oldest first.
     */
    private final int[] ancestry;
    private int version;
    /**
     * Copy number the next child will record; reset to zero whenever the version changes.
     */
    private int nextCopyNum;

    public Versioner() {
        this.ancestry = INITIAL_ANCESTRY;
        version = 0;
        nextCopyNum = 0; // Not strictly necessary but leave in for safety
    }

    /**
     * Mutates the argument: it must be the live parent so that sibling copies receive distinct
     * copy numbers. From a root at version 2 the first copy gets ancestry [0,2,0] and the second
     * gets [0,2,1].
     */
    public Versioner(final Versioner claimsVersioner) {
        final int ancestryLength = claimsVersioner.ancestry.length;
        final int newAncestryLength = ancestryLength + 2;
        ancestry = new int[newAncestryLength];

        System.arraycopy(claimsVersioner.ancestry, 0, ancestry, 0, ancestryLength);

        ancestry[newAncestryLength - 2] = claimsVersioner.version;
        ancestry[newAncestryLength - 1] = claimsVersioner.nextCopyNum;

        // Without this step two copies taken at the same parent version would have identical
        // ancestries and compare equal.
        ++claimsVersioner.nextCopyNum;
        nextCopyNum = 0;
        version = 0;
    }

    /**
     * Copies the array so the duplicate and the source never share ancestry storage.
     */
    private Versioner(final int version, final int nextCopyNum, final int[] ancestry) {
        this.version = version;
        this.nextCopyNum = nextCopyNum;
        final int ancestryLength = ancestry.length;
        this.ancestry = new int[ancestryLength];

        System.arraycopy(ancestry, 0, this.ancestry, 0, ancestryLength);
    }

    /**
     * Produces an equal sibling without touching the copy counter, unlike the copying constructor.
     */
    public Versioner dup() {
        return new Versioner(version, nextCopyNum, ancestry);
    }
    
    /**
     * Any copy made after this records the new version, so it no longer matches copies taken
     * earlier.
     */
    public void incVersion() {
        ++version;
        nextCopyNum = 0;
    }

    @Override
	public String toString() {
        return "{" + shortClassName +
               " ancestry=" + arrayToString(ancestry) +
               ", version=" + version +
               "}";
    }

    private String arrayToString(final int[] a) {
        String s = "[";

        for (int i = 0; i < a.length; ++i) {
            s += a[i];
            if (i < a.length - 1)
                s += ",";
        }

        s += "]";

        return s;
    }

    /**
     * Requires a2 to be at least as long as a1; equals only passes the shorter ancestry first.
     */
    private boolean compareArrayBeginnings(final int[] a1,
                                           final int[] a2) {
        for (int i = 0; i < a1.length; ++i) {
            if (a1[i] != a2[i])
                return false;
        }

        return true;
    }

    /**
     * Visits indices checkFrom, checkFrom+step and onward, which in equals are the version slots
     * of later pairs.
     */
    private boolean checkVersionEntriesAfterGivenPoint(final int[] a,
                                                       final int checkFrom,
                                                       final int simultanuousVersionIncrement) {
        for (int i = checkFrom; i < a.length; i += simultanuousVersionIncrement) {
            if (0 != a[i])
                return false;
        }

        return true;
    }

    @Override
	public boolean equals(final Object other) {
        if (this == other)
            return true;
        else if (other instanceof Versioner) {
            final Versioner otherVersioner = (Versioner) other;

            final int length1 = ancestry.length;
            final int length2 = otherVersioner.ancestry.length;
            // Same depth: both the ancestry and the version must match exactly.
            if (length1 == length2) {
                return (otherVersioner.version == version) && Arrays.equals(ancestry,
                                                                            otherVersioner.ancestry);
            } else {
                final Versioner shorterVersioner;
                final Versioner longerVersioner;
                final int shorterLength; // The length of the ancestry of the shorter versioner.

                if (length1 < length2) {
                    shorterVersioner = this;
                    longerVersioner = otherVersioner;
                    shorterLength = length1;
                } else {
                    shorterVersioner = otherVersioner;
                    longerVersioner = this;
                    shorterLength = length2;
                }

                // A longer versioner that has had its own incVersion has moved past any ancestor
                // state.
                if (0 != longerVersioner.version) {
                    return false; // Longer claim needs version of zero to have a chance of match with the shorter one
                } else {
                    // The version slot just past the shorter ancestry is the shorter one's version
                    // when the copy was made; root at version 2 against its copy [0,2,0] at
                    // version 0 passes here.
                    if (shorterVersioner.version != longerVersioner.ancestry[shorterLength]) 
                        return false; // this is our version difference test.
                    else if (!compareArrayBeginnings(shorterVersioner.ancestry,
                                                     longerVersioner.ancestry))
                        return false; // sub-claim check i.e. "Is the shorter claim an ancestor of the other one?".
                    else {
                        // We know the ancestries match up to shorterLength and that the shorter
                        // versioner's version matches the longer one's ancestry at that point,
                        // therefore, we expect the longer one's later version entries to be zero,
                        // so let's be sure about that.
                        return checkVersionEntriesAfterGivenPoint(longerVersioner.ancestry,
                                                                  shorterLength + 2,
                                                                  2);
                    }
                }
            }
        } else
            return false;
    }
}
