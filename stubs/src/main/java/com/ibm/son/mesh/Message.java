/*
 * Stand-in for the SON overlay (com.ibm.son.mesh), which can't be had: see Peer.
 */
package com.ibm.son.mesh;

import java.io.Serializable;

/**
 * A message sent over a TCP connection; its type chooses the protocol layers that get it.
 */
public class Message implements Serializable {
    private static final long serialVersionUID = 1L;

    public final int type;

    private transient boolean processed;

    public Message(int type) {
        this.type = type;
    }

    /** Said by the protocol layer that handled this message: no other layer gets it. */
    public void markProcessed() {
        processed = true;
    }

    boolean isProcessed() {
        return processed;
    }
}
