/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.io.IOException;

/**
 * Opens TCP connections between the peers of this JVM.
 */
public class TCPFactory {

    /**
     * Connects peer to the peer at ip:port and calls back, with ok false when no peer runs there.
     *
     * @throws IOException if peer itself is not running
     */
    public static void getTCP(byte[] ip, int port, RunAfterTcpConnected callback, Peer peer) throws IOException {
        if (!peer.isStateRunning()) {
            throw new IOException(peer.thisNode + " is not running");
        }
        Peer remote = Peer.lookup(ip, port);
        if (remote == null) {
            callback.runAfterTcpConnected(null, false);
        } else {
            callback.runAfterTcpConnected(new TCP(peer, remote), true);
        }
    }
}
