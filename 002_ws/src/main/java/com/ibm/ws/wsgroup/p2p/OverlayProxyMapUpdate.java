package com.ibm.ws.wsgroup.p2p;

import java.io.Serializable;

/**
 * A broadcast that updates the overlay's proxy map; the shim ignores it.
 */
public class OverlayProxyMapUpdate implements Serializable {

	private static final long serialVersionUID = 1L;
}
