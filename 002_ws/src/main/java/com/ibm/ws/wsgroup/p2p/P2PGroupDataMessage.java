package com.ibm.ws.wsgroup.p2p;

import com.ibm.son.mesh.Message;

/**
 * The SON message (type 52) that carries a unicast envelope.
 */
public class P2PGroupDataMessage extends Message {

	private static final long serialVersionUID = 1L;

	private final P2PGroupMessageEnvelope content;

	public P2PGroupDataMessage(P2PGroupMessageEnvelope content) {
		super(52);
		this.content = content;
	}

	public P2PGroupMessageEnvelope getContent() {
		return content;
	}
}
