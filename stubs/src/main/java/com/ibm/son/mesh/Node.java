/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import com.ibm.son.util.SonInetAddress;

/**
 * A peer as the members of the overlay know it: its address, its boot time (which grows with
 * each incarnation) and its application-level node property.
 */
public class Node {
    public final byte[] ip;
    public final int tcpPort;
    public final long bootTime;

    private volatile AppLevelNodeProperty nodeProperty;

    Node(byte[] ip, int tcpPort, long bootTime, AppLevelNodeProperty nodeProperty) {
        this.ip = ip;
        this.tcpPort = tcpPort;
        this.bootTime = bootTime;
        this.nodeProperty = nodeProperty;
    }

    public AppLevelNodeProperty getNodeProperty() {
        return nodeProperty;
    }

    void setNodeProperty(AppLevelNodeProperty nodeProperty) {
        this.nodeProperty = nodeProperty;
    }

    /** This node as another peer holds it: the same address and boot time, a copy of the property. */
    Node copy() {
        return new Node(ip, tcpPort, bootTime, Peer.copy(nodeProperty));
    }

    String address() {
        return address(ip, tcpPort);
    }

    static String address(byte[] ip, int tcpPort) {
        return SonInetAddress.getHostAddress(ip) + ":" + tcpPort;
    }

    public String toString() {
        return "Node[" + address() + ", bootTime=" + bootTime + "]";
    }
}
