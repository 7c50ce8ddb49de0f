package com.ibm.ws.wsgroup.p2p;

import com.ibm.ws.wsgroup.WsMessageEnvelope;

import java.io.IOException;
import java.util.Properties;

/**
 * The P2P shim: group membership and ordered delivery of envelopes among the
 * members of the group.
 */
public interface P2PShim {

	/**
	 * Joins the group; the callbacks are told once the system is ready.
	 */
	void start() throws IOException;

	/**
	 * Sends an envelope to one member.
	 * 
	 * @return the length of the boxed envelope, 0 if it was not sent
	 */
	int sendEnvelope(WsMessageEnvelope env, P2PGroupMember member)
			throws IOException;

	/**
	 * Sends an envelope to all the other members.
	 */
	void broadcastEnvelope(WsMessageEnvelope env);

	/**
	 * Leaves the group; the callbacks are told nothing more.
	 */
	void stop();

	Object getContext();

	void registerCallback(Callback cb);

	/**
	 * What the shim tells its user, in order, on the shim's worker thread.
	 */
	interface Callback {

		void calledWhenSystemIsReady();

		void calledWhenNewMemberJoins(String memberName, Properties properties);

		void calledWhenMemberLeaves(String memberName);

		/**
		 * @param datalength
		 *            the boxed length of the envelopes
		 */
		void calledWhenMessageArrives(String sender,
				WsMessageEnvelope[] envelopes, int datalength);
	}
}
