package com.ibm.ws.wsgroup.p2p;

import com.ibm.ws.wsgroup.WsMessageEnvelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.Arrays;

/**
 * A boxed WsMessageEnvelope as it travels between members, numbered by the
 * sender's P2PMessageSender.
 * 
 * Each message carries its sequence number and that of the sender's previous
 * broadcast. The recipients are the members that got a unicast since that
 * broadcast, each with the sequence number of its last one: for them that
 * unicast, not the broadcast, comes before this message.
 */
public class P2PGroupMessageEnvelope implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String senderMembername;

	private final long sequenceNumber;

	private final long previousMcastSequenceNumber;

	private final String[] recipients;

	private final long[] previousUcastSequenceNumbers;

	private final byte[] boxedContentEnvelope;

	P2PGroupMessageEnvelope(String senderMembername, long sequenceNumber,
			long previousMcastSequenceNumber, String[] recipients,
			long[] previousUcastSequenceNumbers, byte[] boxedContentEnvelope) {
		this.senderMembername = senderMembername;
		this.sequenceNumber = sequenceNumber;
		this.previousMcastSequenceNumber = previousMcastSequenceNumber;
		this.recipients = recipients;
		this.previousUcastSequenceNumbers = previousUcastSequenceNumbers;
		this.boxedContentEnvelope = boxedContentEnvelope;
	}

	/** The serialised form of an envelope. */
	static byte[] box(WsMessageEnvelope envelope) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(envelope);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	public String getSenderMembername() {
		return senderMembername;
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public long getPreviousMcastSequenceNumber() {
		return previousMcastSequenceNumber;
	}

	/**
	 * @return the index of member among the recipients, -1 if it is not one
	 */
	public int getRecipientIndex(String member) {
		return Arrays.asList(recipients).indexOf(member);
	}

	public long getPreviousUcastSequenceNumber(int index) {
		return previousUcastSequenceNumbers[index];
	}

	/**
	 * @return for a unicast, whether its destination (recipient 0) got an
	 *         earlier unicast since the previous broadcast
	 */
	public boolean hasPrevUcast() {
		return recipients.length > 0;
	}

	/** The envelope, unboxed. */
	public Object getContentEnvelope() {
		try (ObjectInputStream in = new ObjectInputStream(
				new ByteArrayInputStream(boxedContentEnvelope))) {
			return in.readObject();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getBoxedContentEnvelopeLength() {
		return boxedContentEnvelope.length;
	}

	public String toShortString() {
		return senderMembername + "#" + sequenceNumber + " after "
				+ previousMcastSequenceNumber;
	}

	/**
	 * @param withContent
	 *            whether to show the unboxed envelope too
	 */
	public String toString(boolean withContent) {
		StringBuilder text = new StringBuilder(toShortString());
		for (int i = 0; i < recipients.length; i++) {
			text.append(", ").append(recipients[i]).append(" after ")
					.append(previousUcastSequenceNumbers[i]);
		}
		text.append(", boxed length ").append(boxedContentEnvelope.length);
		if (withContent) {
			text.append(": ").append(getContentEnvelope());
		}
		return text.toString();
	}
}
