/*
 * Stand-in for the IBM ORB's internal IIOP connection (com.ibm.rmi.iiop.Connection), which can't
 * be had outside the application server.
 */
package com.ibm.rmi.iiop;

import java.util.Hashtable;

import com.ibm.CORBA.transport.TransportConnection;

/**
 * An IIOP connection the ORB reads requests from. The thread-pool plug-in reads the
 * fields fragments and END_FRAG by reflection.
 */
public class Connection {

    /** Marks the last fragment of a message. */
    private static final Object END_FRAG = new Object();

    /** Messages whose further fragments have not all arrived, by request id. */
    private final Hashtable fragments = new Hashtable();

    private final TransportConnection transportConnection;

    public Connection(TransportConnection transportConnection) {
        this.transportConnection = transportConnection;
    }

    public TransportConnection getTransportConnection() {
        return transportConnection;
    }
}
