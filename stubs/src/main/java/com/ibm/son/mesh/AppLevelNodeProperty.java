/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.io.Serializable;

/**
 * An application's own data attached to a peer's node and broadcast to the other peers.
 */
public interface AppLevelNodeProperty extends Serializable {
}
