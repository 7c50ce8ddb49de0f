/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

/**
 * Run once a connection asked of TCPFactory is made (ok true) or could not be made (ok false).
 */
public interface RunAfterTcpConnected {
    void runAfterTcpConnected(TCP tcp, boolean ok);
}
