/*
 * Stand-in for the application server's trace service (com.ibm.ejs.ras.Tr), which can't be
 * had outside the server. Trace (entry, exit, debug) goes to stdout only when the system property
 * com.ibm.ejs.ras.trace names it; messages (info, warning, error) always go to stderr,
 * formatted from the component's resource bundle where it has the key.
 */
package com.ibm.ejs.ras;

import java.text.MessageFormat;

/**
 * The server's trace and message facility.
 */
public class Tr {
    /** System property that switches trace on: "entry", "debug", "entry,debug" or "all". */
    public static final String TRACE_PROPERTY = "com.ibm.ejs.ras.trace";

    public static TraceComponent register(Class c, String group, String bundleName) {
        return new TraceComponent(c.getName(), group, bundleName);
    }

    public static void entry(TraceComponent tc, String msg) {
        if (tc.isEntryEnabled()) trace(tc, "> ", msg, null);
    }

    public static void exit(TraceComponent tc, String msg) {
        if (tc.isEntryEnabled()) trace(tc, "< ", msg, null);
    }

    public static void exit(TraceComponent tc, String msg, Object value) {
        if (tc.isEntryEnabled()) trace(tc, "< ", msg, value);
    }

    public static void debug(TraceComponent tc, String msg) {
        if (tc.isDebugEnabled()) trace(tc, "d ", msg, null);
    }

    public static void debug(TraceComponent tc, String msg, Object value) {
        if (tc.isDebugEnabled()) trace(tc, "d ", msg, value);
    }

    public static void info(TraceComponent tc, String key, Object args) {
        message(tc, "I ", key, args);
    }

    public static void warning(TraceComponent tc, String key, Object args) {
        message(tc, "W ", key, args);
    }

    public static void error(TraceComponent tc, String key, Object args) {
        message(tc, "E ", key, args);
    }

    private static void trace(TraceComponent tc, String kind, String msg, Object value) {
        System.out.println("[" + Thread.currentThread().getName() + "] " + tc.name + " " + kind + msg
                + (value == null ? "" : " " + value));
        if (value instanceof Throwable) {
            ((Throwable) value).printStackTrace(System.out);
        }
    }

    private static void message(TraceComponent tc, String kind, String key, Object args) {
        Object[] params = args instanceof Object[] ? (Object[]) args : new Object[] { args };
        String text = tc.message(key);
        System.err.println(tc.group + " " + kind + key + ": "
                + (text.equals(key) ? java.util.Arrays.toString(params) : MessageFormat.format(text, params)));
        for (Object param : params) {
            if (param instanceof Throwable) {
                ((Throwable) param).printStackTrace(System.err);
            }
        }
    }
}
