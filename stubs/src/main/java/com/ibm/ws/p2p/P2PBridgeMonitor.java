/*
 * Stand-in for the deployment manager's cell-bridging monitor, part of the server runtime, which
 * can't be had. It only notes the overlay configuration (002_ws's P2POverlayConfig) it is given:
 * in one JVM all peers already find each other.
 */
package com.ibm.ws.p2p;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;

/**
 * Watches, on the deployment manager, the cells whose overlays are bridged.
 */
public class P2PBridgeMonitor {

	private static final TraceComponent tc = Tr.register(P2PBridgeMonitor.class, "ODC", "com.ibm.ws.wsgroup.p2p.nls.Messages");

	public P2PBridgeMonitor(Object config) {
		if (tc.isDebugEnabled())
			Tr.debug(tc, "Bridging cells of " + config);
	}
}
