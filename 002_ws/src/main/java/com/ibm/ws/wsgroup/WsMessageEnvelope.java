package com.ibm.ws.wsgroup;

import java.io.Serializable;

/**
 * A unit of a group member's messages. The shim boxes it, carries it to other members and
 * hands it to their callbacks; what it holds is the sender's own (a subclass of it).
 */
public class WsMessageEnvelope implements Serializable {

	private static final long serialVersionUID = 1L;
}
