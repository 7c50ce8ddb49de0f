/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.io.Serializable;

/**
 * Receives the broadcasts whose payload is of the class it registered for with a BroadcastManager.
 */
public interface BroadcastMessageProcessor {
    void processBroadcastMessage(BroadcastId id, Serializable payload);
}
