/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

/**
 * The peer service "AppLevelNodePropertyChangeNotifier": tells its listeners of the other
 * peers' node property changes.
 */
public interface AppLevelNodePropertyChangeNotifier {
    void registerChangeListener(AppLevelNodePropertyChangeListener listener);
}
