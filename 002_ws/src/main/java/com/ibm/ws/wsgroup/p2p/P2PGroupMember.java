package com.ibm.ws.wsgroup.p2p;

/**
 * A member of the P2P group, named "cell\node\server".
 */
public interface P2PGroupMember {

	String getName();
}
