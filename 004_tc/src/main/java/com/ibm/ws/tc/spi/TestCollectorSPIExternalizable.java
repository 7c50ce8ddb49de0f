package com.ibm.ws.tc.spi;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * This test class is an Externalizable implementation which the parallel job manager will use within its collector SPI.
 */
public class TestCollectorSPIExternalizable implements Externalizable{

    private final static long serialVersionUID = 1L;
    private String _payload;

    public String getPayload() { return _payload; }

    public void setPayload(String payload) {
        this._payload = payload;
    }

    // The first long written is the format version of this implementation.
    
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        long version = in.readLong();
        if (version == serialVersionUID) {
            _payload = (String) in.readObject();
        } else {
            throw new IOException("Detected unknown version of TestCollectorExternalizable - version found = " + version);
        }
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeLong(serialVersionUID);
        out.writeObject(_payload);
    }

    /** get a string of the payload:
     * @see java.lang.Object#toString() */
    public String toString() {
        return _payload;
    }


}
