package com.ibm.ws.p2p;

import com.ibm.son.mesh.Peer;
import com.ibm.ws.wsgroup.p2p.P2PShimNodeProperty;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Hands out a process's SON peer: one booted peer per member name, shared by
 * the shim and the data-consumer service of that process.
 */
public class P2POverlayHelper {

	private static P2POverlayConfig overlayConfiguration;

	private static Map<String, Peer> peers = new HashMap<String, Peer>();

	public static synchronized void setOverlayConfiguration(
			P2POverlayConfig overlayConfig) {
		overlayConfiguration = overlayConfig;
	}

	/**
	 * The peer of memberName ("cell\node\server"), booted on first use with a
	 * P2PShimNodeProperty in ODC and the AppLevelNodePropertyChangeNotifier
	 * service.
	 */
	public static synchronized Peer getPeer(String memberName) {
		Peer peer = peers.get(memberName);
		if (peer == null) {
			peer = new Peer(new P2PShimNodeProperty(memberName,
					new Properties(), true),
					"AppLevelNodePropertyChangeNotifier");
			peer.boot();
			peers.put(memberName, peer);
		}
		return peer;
	}
}
