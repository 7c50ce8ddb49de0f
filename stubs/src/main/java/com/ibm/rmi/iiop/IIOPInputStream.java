/*
 * Stand-in for the IBM ORB's internal IIOP input stream (com.ibm.rmi.iiop.IIOPInputStream), which
 * can't be had outside the application server: the bytes of a message as read from the connection.
 */
package com.ibm.rmi.iiop;

import java.io.ByteArrayInputStream;

/**
 * The bytes of a message; reset goes back to the last mark.
 */
public class IIOPInputStream extends ByteArrayInputStream {

    public IIOPInputStream(byte[] bytes) {
        super(bytes);
    }

    public void mark() {
        mark(0);
    }
}
