package com.ibm.ws.p2p;

import java.util.List;

/**
 * The overlay settings of a process.
 */
public class P2POverlayConfig {

	private final List<String> bridgedCellList;

	private final int p2pMsgArrivalTimeout;

	private final boolean dmgr;

	/**
	 * @param bridgedCellList
	 *            the cells whose members are ours too
	 * @param p2pMsgArrivalTimeout
	 *            how long a receiver waits for a unicast message, in millis
	 * @param dmgr
	 *            whether this process is the deployment manager
	 */
	public P2POverlayConfig(List<String> bridgedCellList,
			int p2pMsgArrivalTimeout, boolean dmgr) {
		this.bridgedCellList = bridgedCellList;
		this.p2pMsgArrivalTimeout = p2pMsgArrivalTimeout;
		this.dmgr = dmgr;
	}

	public List<String> getBridgedCellList() {
		return bridgedCellList;
	}

	public int getP2PMsgArrivalTimeout() {
		return p2pMsgArrivalTimeout;
	}

	public boolean isDmgr() {
		return dmgr;
	}
}
