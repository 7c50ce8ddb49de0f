package com.ibm.ws.wsgroup.p2p;

import com.ibm.ws.wsgroup.WsMessageEnvelope;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Numbers a member's outgoing messages so that each receiver can put them back
 * in the sender's order (see WsMessageEnvelopeOrderer). All messages share one
 * sequence; sequence number 0 stands for "nothing before".
 */
public class P2PMessageSender {

	private long lastSequenceNumber = 0;

	private long lastBcastSequenceNumber = 0;

	/** The last unicast to each member since the last broadcast. */
	private Map<String, Long> lastUcastSequenceNumbers = new LinkedHashMap<String, Long>();

	public synchronized P2PGroupMessageEnvelope createBcast(String orig,
			WsMessageEnvelope env) {
		byte[] boxed = P2PGroupMessageEnvelope.box(env);

		String[] recipients = lastUcastSequenceNumbers.keySet().toArray(
				new String[lastUcastSequenceNumbers.size()]);
		long[] previousUcasts = new long[recipients.length];
		for (int i = 0; i < recipients.length; i++) {
			previousUcasts[i] = lastUcastSequenceNumbers.get(recipients[i]);
		}

		P2PGroupMessageEnvelope msg = new P2PGroupMessageEnvelope(orig,
				++lastSequenceNumber, lastBcastSequenceNumber, recipients,
				previousUcasts, boxed);
		lastBcastSequenceNumber = lastSequenceNumber;
		lastUcastSequenceNumbers.clear();
		return msg;
	}

	public synchronized P2PGroupMessageEnvelope createUcast(String orig,
			String dest, WsMessageEnvelope env) {
		byte[] boxed = P2PGroupMessageEnvelope.box(env);

		Long previousUcast = lastUcastSequenceNumbers.get(dest);
		P2PGroupMessageEnvelope msg = new P2PGroupMessageEnvelope(orig,
				++lastSequenceNumber, lastBcastSequenceNumber,
				previousUcast == null ? new String[0] : new String[] { dest },
				previousUcast == null ? new long[0]
						: new long[] { previousUcast }, boxed);
		lastUcastSequenceNumbers.put(dest, lastSequenceNumber);
		return msg;
	}
}
