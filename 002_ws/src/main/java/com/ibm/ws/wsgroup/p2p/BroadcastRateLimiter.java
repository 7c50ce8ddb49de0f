package com.ibm.ws.wsgroup.p2p;

import com.ibm.son.mesh.Peer;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends a member's broadcast envelopes through its peer, gathering those that
 * come within a short interval into one broadcast of an array.
 */
public class BroadcastRateLimiter {

	/** How long envelopes are gathered before they go out. */
	private static final long INTERVAL_MILLIS = 20;

	private final Peer peer;

	private List<P2PGroupMessageEnvelope> held = new ArrayList<P2PGroupMessageEnvelope>();

	public BroadcastRateLimiter(Peer peer) {
		this.peer = peer;
	}

	public synchronized void broadcastEnvelope(P2PGroupMessageEnvelope msgEnv) {
		held.add(msgEnv);
		if (held.size() == 1) {
			peer.jobs.schedule(new Runnable() {
				public void run() {
					releaseAll();
				}
			}, INTERVAL_MILLIS);
		}
	}

	/**
	 * Sends the envelopes held now, so that a unicast sent next does not
	 * overtake them.
	 */
	public synchronized void releaseAll() {
		if (held.isEmpty()) {
			return;
		}
		peer.bcastMgr.broadcast(held.toArray(new P2PGroupMessageEnvelope[held
				.size()]));
		held.clear();
	}
}
