/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * One end of a connection between two peers of this JVM. A message sent on it is copied and
 * handed to the remote peer's protocol layers on the remote peer's job thread.
 */
public class TCP {
    private final Peer local;
    private final Peer remote;
    private volatile boolean closed;
    /** How long the remote end waits for a message; messages arrive at once in one JVM. */
    private int msgArrivalTimeout;

    TCP(Peer local, Peer remote) {
        this.local = local;
        this.remote = remote;
    }

    public void setMsgArrivalTimeout(int msgArrivalTimeout) {
        this.msgArrivalTimeout = msgArrivalTimeout;
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection to " + remote.thisNode + " is closed");
        }
        if (!remote.isStateRunning()) {
            throw new IOException(remote.thisNode + " is not running");
        }
        Message copy;
        try {
            copy = Peer.copy(msg);
        } catch (IllegalArgumentException e) {
            // a real connection fails to write such a message to its stream
            throw new IOException(e.getMessage(), e.getCause());
        }
        TCP remoteEnd = new TCP(remote, local);
        remote.jobs.add(() -> remote.tcp.deliver(remoteEnd, copy));
    }

    public void close() {
        closed = true;
    }

    /** The address of the other end. */
    public InetAddress getInetAddress() {
        try {
            return InetAddress.getByAddress(remote.thisNode.ip);
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    public int getPort() {
        return remote.thisNode.tcpPort;
    }
}
