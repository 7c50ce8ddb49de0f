/*
 * Stand-in for the SON overlay's utilities (com.ibm.son.util.Util), which can't be had.
 */
package com.ibm.son.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Utilities of the overlay.
 */
public class Util {

    /** The throwable with its stack trace, as text. */
    public static String fmtThrowable(Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text, true));
        return text.toString();
    }
}
