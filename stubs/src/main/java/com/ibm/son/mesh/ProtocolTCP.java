/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

/**
 * A protocol layer of a peer: handles the messages that arrive on its TCP connections.
 */
public interface ProtocolTCP {
    /** Handles msg, marking it processed if it is this layer's; returns a reply or null. */
    Message procMessage(TCP tcp, Message msg);

    /** Called when the peer shuts down. */
    void close();
}
