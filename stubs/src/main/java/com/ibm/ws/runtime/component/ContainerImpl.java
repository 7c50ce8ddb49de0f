/*
 * Stand-in for the application server's container base class
 * (com.ibm.ws.runtime.component.ContainerImpl), which can't be had outside the server.
 */
package com.ibm.ws.runtime.component;

/**
 * A server component that holds other components.
 */
public abstract class ContainerImpl extends ComponentImpl {
}
