/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

/**
 * Told when another peer's application-level node property changes.
 */
public interface AppLevelNodePropertyChangeListener {
    void AppLevelNodePropertyChange(byte[] ip, int tcpPort, AppLevelNodeProperty oldProperty,
            AppLevelNodeProperty newProperty);
}
