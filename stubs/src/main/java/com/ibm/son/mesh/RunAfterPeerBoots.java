/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

/**
 * Run once a peer has booted.
 */
public interface RunAfterPeerBoots {
    void runAfterPeerBoots(Peer peer);
}
