package com.ibm.ws.wsgroup.p2p;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.son.mesh.JobQueue;
import com.ibm.ws.wsgroup.WsMessageEnvelope;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Puts the messages of one sender back in the sender's order, as numbered by
 * its P2PMessageSender.
 * 
 * A message is released once its predecessor (for this receiver) has been
 * released; until then it is held. The first messages from a sender whose
 * earlier messages this receiver never saw are held for the startup timeout,
 * then released from the lowest held one on. A predecessor still missing after
 * the missing-message timeout makes the sender dead for this orderer: the
 * consumer is told, and may revive it. Timed releases and deaths reach the
 * consumer as jobs on the job queue.
 */
public class WsMessageEnvelopeOrderer {

	private static final TraceComponent tc = Tr.register(WsMessageEnvelopeOrderer.class, "ODC", "com.ibm.ws.wsgroup.p2p.nls.Messages");

	/**
	 * Takes what an orderer releases or notices on its own.
	 */
	public static interface Consumer {

		void consume(WsMessageEnvelopeOrderer orderer,
				List<WsMessageEnvelope> envelopes, int boxedLength);

		void noteDeath(WsMessageEnvelopeOrderer orderer);
	}

	/** Thrown by an orderer that has been disabled. */
	public static class Disabled extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/** Thrown by an orderer whose sender is dead and not yet revived. */
	public static class Dead extends Exception {
		private static final long serialVersionUID = 1L;
	}

	/**
	 * The envelopes released, in order, and their boxed length.
	 */
	public static class ReplyFromProcessObject {

		public final List<WsMessageEnvelope> envelopes;

		public final int datalength;

		public ReplyFromProcessObject(List<WsMessageEnvelope> envelopes,
				int datalength) {
			this.envelopes = envelopes;
			this.datalength = datalength;
		}
	}

	/** A message waiting for its predecessor. */
	private static class Held {
		Held(long seq, WsMessageEnvelope env, int boxedLength) {
			this.seq = seq;
			this.env = env;
			this.boxedLength = boxedLength;
		}

		final long seq;
		final WsMessageEnvelope env;
		final int boxedLength;
	}

	private final String senderName;

	private final long startupTimeoutMillis;

	private final long missingMessageTimeoutMillis;

	private final JobQueue jobQueue;

	private final Consumer consumer;

	/** The waiting messages, by the sequence number of their predecessor. */
	private TreeMap<Long, Held> held = new TreeMap<Long, Held>();

	/** Sequence number of the last message released; -1 until known. */
	private long lastReleased = -1;

	private boolean enabled = true;

	private boolean dead = false;

	private boolean releaseScheduled = false;

	/** Since when the oldest held message has waited; -1 if none waits. */
	private long waitingSince = -1;

	private boolean missingCheckScheduled = false;

	public WsMessageEnvelopeOrderer(String senderName,
			long startupTimeoutMillis, long missingMessageTimeoutMillis,
			JobQueue jobQueue, Consumer consumer) {
		this.senderName = senderName;
		this.startupTimeoutMillis = startupTimeoutMillis;
		this.missingMessageTimeoutMillis = missingMessageTimeoutMillis;
		this.jobQueue = jobQueue;
		this.consumer = consumer;
	}

	public String getSenderName() {
		return senderName;
	}

	/**
	 * Takes one message of the sender.
	 * 
	 * @param isRecipientOrHasPrevUcast
	 *            1 if the predecessor is prevUcastSeq, 0 if it is
	 *            prevMcastSeq
	 * @param viaTcp
	 *            1 for a unicast, 0 for a broadcast
	 * @return the envelopes this message releases, in order: empty while it
	 *         waits, or if it is a duplicate
	 */
	public synchronized ReplyFromProcessObject processObject(
			WsMessageEnvelope env, int boxedLength, long prevMcastSeq,
			long prevUcastSeq, long seq, byte isRecipientOrHasPrevUcast,
			byte viaTcp, long nowMillis) throws Disabled, Dead {
		if (!enabled)
			throw new Disabled();
		if (dead)
			throw new Dead();

		long predecessor = isRecipientOrHasPrevUcast != 0 ? prevUcastSeq
				: prevMcastSeq;
		List<WsMessageEnvelope> released = new ArrayList<WsMessageEnvelope>();

		if (lastReleased < 0 && predecessor == 0) {
			// The sender's first message: nothing came before it.
			lastReleased = 0;
		}

		if (seq <= lastReleased || held.containsKey(predecessor)) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Dropping duplicate #" + seq + " from " + senderName);
			return new ReplyFromProcessObject(released, 0);
		}

		held.put(predecessor, new Held(seq, env, boxedLength));

		if (lastReleased < 0) {
			// Start-up: the sender's earlier messages never reached us.
			scheduleRelease(startupTimeoutMillis);
			return new ReplyFromProcessObject(released, 0);
		}

		int length = releaseInOrder(released, nowMillis);
		return new ReplyFromProcessObject(released, length);
	}

	/**
	 * Releases the held messages that follow the last released one.
	 * 
	 * @return their boxed length
	 */
	private int releaseInOrder(List<WsMessageEnvelope> released, long nowMillis) {
		int length = 0;
		Held next;
		while ((next = held.remove(lastReleased)) != null) {
			released.add(next.env);
			length += next.boxedLength;
			lastReleased = next.seq;
		}

		if (held.isEmpty()) {
			waitingSince = -1;
		} else {
			if (waitingSince < 0 || !released.isEmpty())
				waitingSince = nowMillis;
			if (!missingCheckScheduled) {
				missingCheckScheduled = true;
				jobQueue.schedule(new Runnable() {
					public void run() {
						checkMissing();
					}
				}, missingMessageTimeoutMillis);
			}
		}
		return length;
	}

	private void scheduleRelease(long delayMillis) {
		if (!releaseScheduled) {
			releaseScheduled = true;
			jobQueue.schedule(new Runnable() {
				public void run() {
					releaseHeld();
				}
			}, delayMillis);
		}
	}

	/** Releases the held messages from the lowest one on. */
	private void releaseHeld() {
		List<WsMessageEnvelope> released = new ArrayList<WsMessageEnvelope>();
		int length;
		synchronized (this) {
			releaseScheduled = false;
			if (!enabled || dead || held.isEmpty())
				return;
			if (lastReleased < 0)
				lastReleased = held.firstKey();
			length = releaseInOrder(released, System.currentTimeMillis());
		}
		if (!released.isEmpty())
			consumer.consume(this, released, length);
	}

	private void checkMissing() {
		synchronized (this) {
			missingCheckScheduled = false;
			if (!enabled || dead || waitingSince < 0)
				return;
			long waited = System.currentTimeMillis() - waitingSince;
			if (waited < missingMessageTimeoutMillis) {
				missingCheckScheduled = true;
				jobQueue.schedule(new Runnable() {
					public void run() {
						checkMissing();
					}
				}, missingMessageTimeoutMillis - waited);
				return;
			}
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Message after #" + held.firstKey() + " from "
						+ senderName + " is missing");
			dead = true;
		}
		consumer.noteDeath(this);
	}

	/**
	 * Makes a dead sender live again: the held messages are released from the
	 * lowest one on, skipping what went missing.
	 */
	public void beRevived() throws Disabled {
		synchronized (this) {
			if (!enabled)
				throw new Disabled();
			dead = false;
			waitingSince = -1;
			if (!held.isEmpty())
				lastReleased = held.firstKey();
			scheduleRelease(0);
		}
	}

	/** A disabled orderer drops what it holds and refuses messages. */
	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			held.clear();
			waitingSince = -1;
		}
	}

	public synchronized String stateShortEntry() {
		StringBuilder text = new StringBuilder();
		text.append(enabled ? "enabled" : "disabled");
		if (dead)
			text.append(", dead");
		text.append(", lastReleased=").append(lastReleased);
		text.append(", held=[");
		String sep = "";
		for (Held h : held.values()) {
			text.append(sep).append(h.seq);
			sep = ", ";
		}
		return text.append("]").toString();
	}
}
