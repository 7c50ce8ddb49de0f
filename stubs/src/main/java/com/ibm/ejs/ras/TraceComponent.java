/*
 * Stand-in for the application server's trace component (com.ibm.ejs.ras.TraceComponent),
 * which can't be had outside the server. See Tr.
 */
package com.ibm.ejs.ras;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * What Tr.register hands back: the traced class, its group and its message bundle.
 * Entry/exit and debug trace are off unless the system property
 * {@value Tr#TRACE_PROPERTY} names them ("entry", "debug", or "all").
 */
public class TraceComponent {
    final String name;
    final String group;
    private final String bundleName;

    TraceComponent(String name, String group, String bundleName) {
        this.name = name;
        this.group = group;
        this.bundleName = bundleName;
    }

    public boolean isEntryEnabled() {
        return isOn("entry");
    }

    public boolean isDebugEnabled() {
        return isOn("debug");
    }

    /** Warnings, like errors and info, are always on. */
    public boolean isWarningEnabled() {
        return true;
    }

    private static boolean isOn(String kind) {
        String spec = System.getProperty(Tr.TRACE_PROPERTY, "");
        return spec.contains("all") || spec.contains(kind);
    }

    /** The message for key from this component's bundle, or the key itself when there is none. */
    String message(String key) {
        if (bundleName != null) {
            try {
                return ResourceBundle.getBundle(bundleName).getString(key);
            } catch (MissingResourceException e) {
                // no bundle or no such key: the key stands for the message
            }
        }
        return key;
    }
}
