/*
 * Stand-in for the application server's object-adapter user key (com.ibm.ejs.oa.UserKey),
 * which can't be had outside the server. A user key is the bytes "WSUK" followed by the servant key.
 */
package com.ibm.ejs.oa;

import java.util.Arrays;

/**
 * The part of an object key that the server's object adapter wrote: it holds the servant key.
 */
public class UserKey {

    private static final byte[] MAGIC = { 'W', 'S', 'U', 'K' };

    private final byte[] servantKey;

    /** @throws IllegalArgumentException when the bytes are no user key */
    public UserKey(byte[] bytes) {
        if (bytes == null || bytes.length < MAGIC.length
                || !Arrays.equals(MAGIC, Arrays.copyOf(bytes, MAGIC.length))) {
            throw new IllegalArgumentException("not a user key");
        }
        servantKey = Arrays.copyOfRange(bytes, MAGIC.length, bytes.length);
    }

    /** The user key bytes the object adapter writes for a servant key. */
    public static byte[] create(byte[] servantKey) {
        byte[] bytes = Arrays.copyOf(MAGIC, MAGIC.length + servantKey.length);
        System.arraycopy(servantKey, 0, bytes, MAGIC.length, servantKey.length);
        return bytes;
    }

    public byte[] getServantKey() {
        return servantKey;
    }
}
