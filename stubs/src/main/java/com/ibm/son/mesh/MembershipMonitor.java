/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

/**
 * Told, on the peer's job thread, when another peer joins or leaves the overlay.
 */
public interface MembershipMonitor {
    boolean onAddNode(Node node);

    boolean onRemoveNode(Node node);
}
