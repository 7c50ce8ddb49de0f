/*
 * Stand-in for the SON overlay's address helper (com.ibm.son.util.SonInetAddress), which can't be had.
 */
package com.ibm.son.util;

/**
 * Address helpers of the overlay.
 */
public class SonInetAddress {

    /** The address as dotted text, e.g. "127.0.0.1". */
    public static String getHostAddress(byte[] ip) {
        StringBuilder text = new StringBuilder();
        for (byte b : ip) {
            if (text.length() > 0) {
                text.append('.');
            }
            text.append(b & 0xff);
        }
        return text.toString();
    }
}
