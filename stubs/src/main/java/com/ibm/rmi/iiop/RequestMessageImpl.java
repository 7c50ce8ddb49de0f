/*
 * Stand-in for the IBM ORB's internal GIOP request message, which can't be had outside the
 * application server. On the stream a request is: the operation (DataOutput.writeUTF), the number
 * of service contexts and each one's id (ints), the object key's length (int) and its bytes.
 */
package com.ibm.rmi.iiop;

import java.io.DataInputStream;
import java.io.IOException;

import org.omg.CORBA.MARSHAL;

import com.ibm.CORBA.iiop.RequestMessage;
import com.ibm.CORBA.iiop.ServiceContext;

/**
 * A GIOP request: whole when it came in one fragment, else read from the stream.
 */
public class RequestMessageImpl extends Message implements RequestMessage {

    private String operation;
    private ServiceContext[] serviceContexts;
    private byte[] objectKey;

    /** A request that came whole. */
    public RequestMessageImpl(String operation, ServiceContext[] serviceContexts, byte[] objectKey) {
        super(false);
        this.operation = operation;
        this.serviceContexts = serviceContexts;
        this.objectKey = objectKey;
    }

    /** A request whose fragments follow: its contents are read from the stream. */
    public RequestMessageImpl() {
        super(true);
    }

    public void read(IIOPInputStream in) {
        DataInputStream data = new DataInputStream(in);
        try {
            operation = data.readUTF();
            serviceContexts = new ServiceContext[data.readInt()];
            for (int i = 0; i < serviceContexts.length; i++) {
                serviceContexts[i] = new ServiceContext(data.readInt());
            }
            objectKey = new byte[data.readInt()];
            data.readFully(objectKey);
        } catch (IOException e) {
            throw new MARSHAL(e.toString());
        }
    }

    public String getOperation() {
        return operation;
    }

    public ServiceContext[] getServiceContextList() {
        return serviceContexts;
    }

    public byte[] getObjectKey() {
        return objectKey;
    }
}
