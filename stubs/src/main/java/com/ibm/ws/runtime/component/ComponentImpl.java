/*
 * Stand-in for the application server's component base class
 * (com.ibm.ws.runtime.component.ComponentImpl), which can't be had outside the server.
 * The server's services are kept in one registry by their type; the host fills it.
 */
package com.ibm.ws.runtime.component;

import java.util.HashMap;
import java.util.Map;

import com.ibm.ws.exception.ComponentDisabledException;
import com.ibm.ws.exception.ConfigurationError;
import com.ibm.ws.exception.ConfigurationWarning;
import com.ibm.ws.exception.RuntimeError;
import com.ibm.ws.exception.RuntimeWarning;

/**
 * A server component: the server calls initialize, then start, and stop at shutdown.
 */
public abstract class ComponentImpl {

    private static final Map<Class, Object> services = new HashMap<>();

    /** Registers the server's service of the given type; null removes it. */
    public static synchronized void registerService(Class type, Object service) {
        if (service == null) {
            services.remove(type);
        } else {
            services.put(type, service);
        }
    }

    public abstract void initialize(Object config)
            throws ConfigurationWarning, ConfigurationError, ComponentDisabledException;

    public abstract void start() throws RuntimeWarning, RuntimeError;

    public void stop() {
    }

    /** The service of the given type, or null when the server has none. */
    public Object getService(Class type) throws Exception {
        synchronized (ComponentImpl.class) {
            return services.get(type);
        }
    }

    /** Gives back a service got from getService (null is allowed). */
    public void releaseService(Object service) {
    }
}
