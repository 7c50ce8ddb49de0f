/*
 * Stand-in for the IBM ORB's object key (com.ibm.CORBA.iiop.ObjectKey), which can't be had outside
 * the application server. An object key is the bytes "IBMK" followed by the user key that the
 * server's object adapter wrote.
 */
package com.ibm.CORBA.iiop;

import java.util.Arrays;

/**
 * The object key of a request's target.
 */
public class ObjectKey {

    private static final byte[] MAGIC = { 'I', 'B', 'M', 'K' };

    private final byte[] userKey;

    public ObjectKey(byte[] bytes) {
        boolean ours = bytes.length >= MAGIC.length && Arrays.equals(MAGIC, Arrays.copyOf(bytes, MAGIC.length));
        userKey = ours ? Arrays.copyOfRange(bytes, MAGIC.length, bytes.length) : null;
    }

    /** The object key bytes the ORB writes for an object adapter's user key. */
    public static byte[] create(byte[] userKey) {
        byte[] bytes = Arrays.copyOf(MAGIC, MAGIC.length + userKey.length);
        System.arraycopy(userKey, 0, bytes, MAGIC.length, userKey.length);
        return bytes;
    }

    /** The user key, or null when the key is not one of the IBM ORB's. */
    public byte[] getUserKey() {
        return userKey;
    }
}
