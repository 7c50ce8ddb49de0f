/*
 * Stand-in for the IBM ORB's transport connection (com.ibm.CORBA.transport.TransportConnection),
 * which can't be had outside the application server.
 */
package com.ibm.CORBA.transport;

/**
 * The two ends of a connection the ORB accepted.
 */
public class TransportConnection {

    private final String localHostName;
    private final int localPort;
    private final String remoteHostName;
    private final int remotePort;

    public TransportConnection(String localHostName, int localPort, String remoteHostName, int remotePort) {
        this.localHostName = localHostName;
        this.localPort = localPort;
        this.remoteHostName = remoteHostName;
        this.remotePort = remotePort;
    }

    public String getLocalHostName() {
        return localHostName;
    }

    public int getLocalPort() {
        return localPort;
    }

    public String getRemoteHostName() {
        return remoteHostName;
    }

    public int getRemotePort() {
        return remotePort;
    }
}
