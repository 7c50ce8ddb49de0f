/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

/**
 * Identifies a broadcast by its source: the boot time of the peer that sent it.
 */
public class BroadcastId {
    public final long srcBootTime;

    public BroadcastId(long srcBootTime) {
        this.srcBootTime = srcBootTime;
    }
}
