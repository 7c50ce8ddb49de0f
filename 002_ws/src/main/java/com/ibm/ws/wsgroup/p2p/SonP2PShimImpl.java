package com.ibm.ws.wsgroup.p2p;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.son.mesh.AppLevelNodeProperty;
import com.ibm.son.mesh.BroadcastId;
import com.ibm.son.mesh.BroadcastMessageProcessor;
import com.ibm.son.mesh.JobQueue;
import com.ibm.son.mesh.MembershipMonitor;
import com.ibm.son.mesh.Message;
import com.ibm.son.mesh.Node;
import com.ibm.son.mesh.Peer;
import com.ibm.son.mesh.ProtocolTCP;
import com.ibm.son.mesh.RunAfterPeerBoots;
import com.ibm.son.mesh.RunAfterTcpConnected;
import com.ibm.son.mesh.TCP;
import com.ibm.son.mesh.TCPFactory;
import com.ibm.son.util.SonInetAddress;
import com.ibm.son.util.Util;
import com.ibm.ws.ffdc.FFDCFilter;
import com.ibm.ws.p2p.P2PBridgeMonitor;
import com.ibm.ws.p2p.P2POverlayConfig;
import com.ibm.ws.p2p.P2POverlayHelper;
import com.ibm.ws.wsgroup.WsMessageEnvelope;
import com.ibm.ws.wsgroup.p2p.WsMessageEnvelopeOrderer.Consumer;
import com.ibm.ws.wsgroup.p2p.WsMessageEnvelopeOrderer.Disabled;
import com.ibm.ws.wsgroup.p2p.WsMessageEnvelopeOrderer.ReplyFromProcessObject;
import com.ibm.ws.xd.agent.config.manager.prefs.ConfigService;
import com.ibm.wsspi.odc.ODCException;
import com.ibm.wsspi.odc.ODCManagerFactory;
import com.ibm.wsspi.odc.ODCTree;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * SonP2PShimImpl operates the ODC P2P shim on top of the SON overlay.
 * 
 * Membership changes, released messages and outgoing broadcasts are queued
 * per member under 'lock1' and handed to the registered callbacks by a single
 * worker thread, so that callbacks see them in order.
 */

public class SonP2PShimImpl implements P2PShim, BroadcastMessageProcessor,
		MembershipMonitor, ProtocolTCP, RunAfterPeerBoots {

	protected static final TraceComponent tc = Tr.register(SonP2PShimImpl.class, "ODC", "com.ibm.ws.wsgroup.p2p.nls.Messages");

	/**
	 * Queue item for a member join, carrying the member's node properties.
	 */
	private static class SentinelReply extends
			ReplyFromProcessObject {
		public SentinelReply(Properties nodeProperties) {
			super(null, 0);
			this.nodeProperties = nodeProperties;
		}
		public final Properties nodeProperties;
	}
	/**
	 * Used to wrap Messages that need to move into broadcast mode.
	 */
	private static class ToBroadcast extends
			ReplyFromProcessObject {
		public ToBroadcast(WsMessageEnvelope envelope) {
			super(null, 0);
			this.tocast = envelope;
		}
		public final WsMessageEnvelope tocast;
	}
	/**
	 * The single leave marker shared by all members' queues. It is recognised by identity, and its
	 * null properties never reach a join callback.
	 */
	public final SentinelReply sigLeave = new SentinelReply(null);

	/** Startup timeout handed to each WsMessageEnvelopeOrderer. */
	private static final long STARTUP_TIMEOUT_MILLIS = 1500;

	/**
	 * Time to wait until a message is considered missing.
	 */
	private static final long MISSING_MESSAGE_TIMEOUT_MILLIS = 10000;

	/**
	 * ODC tree used as a lock for the callback lists and state dumps.
	 */
	ODCTree odcTree = null;

	/**
	 * Per-member growth of the queue threshold, THRBASE + members * SIZEMUL.
	 */
	private static final int SIZEMUL = 15;

	/**
	 * Base of the queue threshold. For example, 3 members give 100 + 3*15 = 145.
	 */
	private static final int THRBASE = 100;

	private int unicastMsgArrivalTimeout = 0;

	private Object context;

	/** To prevent start() from being used more than once */
	private boolean startInvoked = false;

	/** Used to track the register call, and generations in general */
	List<Callback> callbacks = new ArrayList<Callback>();
	int callbackGen = 0;

	/** Used for the callbacks dispatch array, and generations in general */
	List<Callback> callbacks2 = null;
	int callbackGen2 = 0;

	/**
	 * The Peer for this instance of SON. Set once the peer has booted.
	 */
	Peer sonPeer = null;

	/** The job queue for this SON peer */
	JobQueue msgJobQueue = null;

	/** The name of our member in the form "cell\node\server" */
	String ourMemberName;

	/** A message sender that helps glue things together for the Son interface */
	P2PMessageSender msgSender = new P2PMessageSender();

	/** Used to rate limit outgoing messages */
	private BroadcastRateLimiter broadcastRateLimiter;

	/** A list of cell names with which we bridge, i.e. our partner cells */
	private List<String> bridgedCellNames;

	/** Our cell name */
	private String thisCellName;

	/**
	 * A flag that says whether we should ignore received broadcast envelopes.
	 */
	private boolean nullifyIncomingBroadcasts;

	private Object lock1 = new Lock1();

	/** The map of member states, based in part on member names */
	private Map<String, ShimGroupMemberData> memberNameToShimGroupMemberDataMap = new HashMap<String, ShimGroupMemberData>();

	/**
	 * Used to carry state about the P2P level state for each known member of
	 * the group
	 */
	private class ShimGroupMemberData {

		ShimGroupMemberData(String memberName,
				byte[] hostAddress, int tcpPort,
				WsMessageEnvelopeOrderer orderer, long bootTime,
				boolean isAlive, Properties properties) {

			this.memberName = memberName;
			this.hostAddress = hostAddress;
			this.tcpPort = tcpPort;
			this.orderer = orderer;
			this.bootTime = bootTime;
			this.isAlive = isAlive;
			this.properties = properties;
		}

		String memberName;
		byte[] hostAddress;
		int tcpPort;
		long bootTime;
		boolean isAlive;
		Properties properties;

		WsMessageEnvelopeOrderer orderer;

		ArrayList<ReplyFromProcessObject> repliesToDispatch = new ArrayList<ReplyFromProcessObject>();
	};

	/** Used only to enhance searchabliity of the lock */
	private static class Lock1 {
		// nothing inside here
	}

	/**
	 * Receives envelopes an orderer releases on its own, and timeout deaths, from outside the
	 * incoming message path.
	 */
	private class MyReleaseConsumer implements Consumer {

		/**
		 * Hands envelopes released by an orderer on to dispatchReleased().
		 */
		public void consume(WsMessageEnvelopeOrderer orderer,
				List<WsMessageEnvelope> envelopes, int boxedLength) {

			if (tc.isDebugEnabled())
				Tr.debug(tc, "Consumer consuming " + envelopes.size()
						+ " messages, length " + boxedLength + ".");
			dispatchReleased(orderer.getSenderName(),
					new ReplyFromProcessObject(
							envelopes, boxedLength));
		}

		public void noteDeath(WsMessageEnvelopeOrderer orderer) {
			String senderName = orderer.getSenderName();
			if (tc.isDebugEnabled())
				Tr.debug(tc, "P2P: Noting timeout death of " + senderName);

			synchronized (lock1) {
				ShimGroupMemberData sgmd = memberNameToShimGroupMemberDataMap
						.get(senderName);
				Properties nodeProperties;
				if (sgmd == null) {
					// Unknown member; go with empty properties.
					if (tc.isDebugEnabled())
						Tr.debug(tc, "No data in map for " + senderName
								+ ": using empty Properties");
					nodeProperties = new Properties();
				} else {
					nodeProperties = sgmd.properties;
				}

				// Leave then re-join.
				endInLeave(sgmd);
				endInJoin(sgmd, new SentinelReply(nodeProperties));

				if (membersToDispatch.add(senderName)) {
					lock1.notifyAll();
				}

				try {
					orderer.beRevived();
				} catch (Disabled ee) {
					if (tc.isDebugEnabled())
						Tr.debug(tc, "Call to beRevived failed", ee);
				}
			}
		}
	}

	MyReleaseConsumer myReleaseConsumer = new MyReleaseConsumer();

	/**
	 * Cleared by stop() to end the worker thread.
	 */
	private boolean go = true;

	/**
	 * Names of members whose queued items are waiting for the worker thread.
	 */
	private Set<String> membersToDispatch = new HashSet<String>();

	/**
	 * An estimate of the number of items queued for dispatch, used to drop
	 * messages when the queues grow too large. An outgoing broadcast counts as
	 * 2 entries.
	 */
	private int queueSize = 0;

	/**
	 * Used to initiate the boot sequence with any notifications that should
	 * need to be included.
	 */
	private boolean needBoot = false;

	/**
	 * Construct the Son P2P shim implementation object. No calls are made on
	 * the SON peer here; that happens in start().
	 */
	public SonP2PShimImpl(String ourMemberName, Object context,
			P2POverlayConfig overlayConf) {

		if (tc.isEntryEnabled())
			Tr.entry(tc, "SonP2PShimImpl()");

		this.ourMemberName = ourMemberName;

		this.context = context;

		// Get the list of cell names with which we bridge.
		bridgedCellNames = overlayConf.getBridgedCellList();

		unicastMsgArrivalTimeout = overlayConf.getP2PMsgArrivalTimeout();

		try {
			this.odcTree = ODCManagerFactory.getManager().findTree("target");
		} catch (ODCException ex) {
			Tr.error(tc, "P2P_EThrow", ex);
		}
		
		P2POverlayHelper.setOverlayConfiguration(overlayConf);

		thisCellName = ConfigService.getConfigService().getCellName();

		// Create the p2p monitor if we are running on a deployment manager.
		maybeStartBridgeMonitor(overlayConf);

		Thread workerThread = new Thread(new Worker());
		workerThread.setDaemon(true);
		workerThread.start();

		if (tc.isEntryEnabled())
			Tr.exit(tc, "SonP2PShimImpl()");
	}

	public String dumpStateMedium() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter, false);

		// Get a lock on the odcTree if available.
		if (odcTree != null) {
			synchronized (odcTree) {
				dumpStateMediumInner(writer);
			}
		} else {
			writer.println("odcTree==null!");
			dumpStateMediumInner(writer);
		}

		writer.flush();
		return stringWriter.toString();
	}

	/**
	 * Use the Print writer provided to output information about this ODC to the
	 * dump file.
	 */
	private void dumpStateMediumInner(PrintWriter writer) {

		// Dump out some content from class state.
		writer.println("startInvoked=" + startInvoked);
		writer.println("callbacks=" + callbacks);
		writer.println("callbackGen=" + callbackGen);
		writer.println("callbacks2=" + callbacks2);
		writer.println("callbackGen2=" + callbackGen2);
		writer.println("bridgedCellNames=" + bridgedCellNames);
		writer.println("thisCellName=" + thisCellName);
		writer.println("nullifyIncomingBroadcasts="
				+ nullifyIncomingBroadcasts);

		// Dump out some content from locked variables and map content.
		List<ShimGroupMemberData> sgmds;
		synchronized (lock1) {
			writer.println("go=" + go);
			writer.println("membersToDispatch=" + membersToDispatch);
			writer.println("queueSize=" + queueSize);
			writer.println("needBoot=" + needBoot);

			for (ShimGroupMemberData sgmd : memberNameToShimGroupMemberDataMap
					.values()) {
				writer.println(sgmd.memberName + ": addr="
						+ Arrays.toString(sgmd.hostAddress) + ", tcpPort="
						+ sgmd.tcpPort + ", bootTime=" + sgmd.bootTime
						+ ", isAlive=" + sgmd.isAlive + ", properties="
						+ sgmd.properties + ", "
						+ summarizeReplies(sgmd));
			}
			// The orderers are read after lock1 is released, from this copy of the records.
			sgmds = new ArrayList<ShimGroupMemberData>(
					memberNameToShimGroupMemberDataMap.values());
		}

		// Dump out some content out of the envelope orderers.
		// NB: These are snapshots.
		for (ShimGroupMemberData sgmd : sgmds) {
			writer.println(sgmd.memberName
					+ ": orderer="
					+ (sgmd.orderer != null ? sgmd.orderer
							.stateShortEntry() : "null"));
		}

		// Finally, list out our own member name.
		writer.println("outMemberName=" + ourMemberName);
	}

	private String summarizeReplies(ShimGroupMemberData sgmd) {
		int items = 0;
		int envs = 0;
		int joins = 0;
		int leaves = 0;
		int regs = 0;
		int bcas = 0;

		for (ReplyFromProcessObject rfpo : sgmd.repliesToDispatch) {

			items++;

			if (rfpo == sigLeave) {
				leaves++;
				continue;
			}

			if (rfpo instanceof SentinelReply) {
				joins++;
				continue;
			}

			if (rfpo instanceof ToBroadcast) {
				envs++;
				bcas++;
				continue;
			}

			regs++;
			envs += rfpo.envelopes.size();
		}

		return "items=" + items + ", envs=" + envs + ", joins=" + joins
				+ ", leaves=" + leaves + ", regs=" + regs + ", bcass=" + bcas;
	}

	/**
	 * Start the P2PBridgeMonitor, but only if we are on the deployment manager.
	 */
	private void maybeStartBridgeMonitor(P2POverlayConfig p2poconf) {
		// Act if we are running in a deployment mangaer.
		boolean isDmgr = p2poconf.isDmgr();
		if (isDmgr) {
			try {
				Tr.debug(tc, "On Dmgr: Creating P2PBridgeMonitor.");

				new P2PBridgeMonitor(p2poconf);
			} catch (Exception e) {
				Tr.debug(tc, "Exception creating P2PBridgeMonitor: " + e);
				Tr.error(tc, "P2P_EThrow", new Object[] { e });
			}
		}
	}

	/**
	 * Start the P2P ODC shim: pick up the members the peer already knows,
	 * register with the peer and arrange for the boot callbacks once the peer
	 * is running. Only the first call has any effect.
	 * 
	 * @throws IOException
	 */
	public void start() throws IOException {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "start()");

		// Only initialize once.
		if (!startInvoked) {
			startInvoked = true;

			Peer peer = P2POverlayHelper.getPeer(ourMemberName);

			broadcastRateLimiter = new BroadcastRateLimiter(peer);

			msgJobQueue = peer.jobs;

			// Initialize the members we have already been told about.
			synchronized (peer) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Adding " + peer.memberMgr.members.size()
							+ " existing members.");
				for (Iterator<Node> iter = peer.memberMgr.members.iterator(); iter
						.hasNext();) {
					Node node = iter.next();

					onAddNode(node);
				}

				// Register for membership monitor, broadcasts and ucasts from
				// other members
				registerWithPeer(peer);

				// Run the post boot callbacks.
				if (peer.isStateRunning()) {
					runAfterPeerBoots(peer);
				} else {
					peer.addRunAfterPeerBootsMonitor(this);
				}
			}
		}

		if (tc.isEntryEnabled())
			Tr.exit(tc, "start()");
	}

	private void registerWithPeer(Peer peer) {
		peer.membershipMonitors.add(this);
		peer.tcp.addProtocolLayer(this);
		peer.bcastMgr.register(P2PGroupMessageEnvelope[].class, this);
		peer.bcastMgr.register(OverlayProxyMapUpdate.class, this);
	}

	private void unregisterWithPeer(Peer peer) {
		peer.membershipMonitors.remove(this);
		peer.tcp.removeProtocolLayer(this);
		peer.bcastMgr.unregister(P2PGroupMessageEnvelope[].class, this);
		peer.bcastMgr.unregister(OverlayProxyMapUpdate.class, this);
	}

	public int sendEnvelope(WsMessageEnvelope wsEnv,
			P2PGroupMember destin) throws IOException {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "sendEnvelope()");

		if (sonPeer == null) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "sendEnvelope() called before son is ready; ignored.");
			return 0;
		}

		if (tc.isDebugEnabled())
			Tr.debug(tc, "Sending to " + destin.getName());

		int boxContLen = sendUnicast(ourMemberName, destin.getName(), wsEnv);

		if (tc.isEntryEnabled())
			Tr.exit(tc, "sendEnvelope()");

		return boxContLen;
	}

	public int sendUnicast(String origPName, String destPName,
			WsMessageEnvelope wsEnv) throws IOException {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "sendUnicast()");

		byte[] destIp = null;
		Integer destPort = null;

		synchronized (lock1) {
			ShimGroupMemberData sgmd = memberNameToShimGroupMemberDataMap
					.get(destPName);
			if (null != sgmd) {
				destIp = sgmd.hostAddress;
				destPort = sgmd.tcpPort;
			}
		}

		if (destIp == null || destPort == null) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Unicast send attempted to unknown member: "
						+ destPName);
			if (tc.isEntryEnabled())
				Tr.exit(tc, "sendUnicast()");
			return 0;
		}

		// Release any broadcasts held back by the rate limiter first.
		broadcastRateLimiter.releaseAll();

		// Prepare a boxed envelope.
		P2PGroupMessageEnvelope msgenv = msgSender.createUcast(
				origPName, destPName, wsEnv);
		int boxedLength = msgenv.getBoxedContentEnvelopeLength();

		try {
			// Lock on the peer so that we can safely provide it as an argument
			// to the getTCP() method.
			synchronized (sonPeer) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Opening unicast connection to: " + destPName
							+ " at " + SonInetAddress.getHostAddress(destIp)
							+ ":" + destPort);
				// The send happens later in TcpConnectionCallback. The returned length therefore
				// only means the envelope was prepared, not that it was delivered.
				TCPFactory.getTCP(destIp, destPort, new TcpConnectionCallback(
						msgenv, destPName), sonPeer);
			}
		} catch (IOException e) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "IO Exception on direct send to " + destPName
						+ ": ", e);
			throw e;
		}

		if (tc.isEntryEnabled())
			Tr.exit(tc, "sendUnicast()");

		return boxedLength;
	}

	class TcpConnectionCallback implements RunAfterTcpConnected {

		private P2PGroupMessageEnvelope content;
		private String memberName;

		TcpConnectionCallback(P2PGroupMessageEnvelope content,
				String memberName) {
			this.content = content;
			this.memberName = memberName;
		}

		public void runAfterTcpConnected(TCP tcp, boolean ok) {
			if (!ok) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Connection failure in unicast send to "
							+ memberName + ": " + content.toShortString());
				return;
			} else {
				try {
					// The arrival timeout comes from the overlay configuration and is applied to
					// each new unicast connection.
					tcp.setMsgArrivalTimeout(unicastMsgArrivalTimeout);

					if (tc.isDebugEnabled()) {
						Tr.debug(tc, "P2P: unicast send to " + memberName
								+ ": " + content.toShortString()
								+ " with timeout " + unicastMsgArrivalTimeout);
					}
					tcp.send(new P2PGroupDataMessage(content));
				} catch (IOException e) {
					if (tc.isDebugEnabled())
						Tr.debug(tc, "IO Exception on direct send to "
								+ memberName + ": ", e);
				}
				return;
			}
		}
	}

	public void broadcastEnvelope(final WsMessageEnvelope env) {

		if (tc.isEntryEnabled())
			Tr.entry(tc, "broadcastEnvelope()");

		if (sonPeer == null) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "broadcastEnvelope() called before son is ready; ignored.");
			return;
		}

		Exception exception = null;

		// The check and the increment are made under one lock1 hold, so concurrent callers cannot
		// both pass the same threshold.
		synchronized (lock1) {

			// A queued broadcast counts as 2 entries.
			final int threshold = THRBASE + memberNameToShimGroupMemberDataMap.size() * SIZEMUL;
			if (queueSize + 2 > threshold) {

				final String msg = "Dropping outgoing broadcast because queue is too full"
						+ " (queueSize=" + queueSize + ")";

				exception = new Exception(msg);

			} else {

				// Relies on our own member having been added to the map by onAddNode().
				memberNameToShimGroupMemberDataMap.get(ourMemberName)
						.repliesToDispatch.add(new ToBroadcast(env));

				queueSize += 2;

				if (membersToDispatch.add(ourMemberName)) {
					lock1.notifyAll();
				}

				if (tc.isDebugEnabled())
					Tr.debug(tc, "Enqueuing broadcast" + "; queueSize:=" + queueSize);
			}
		}

		if (exception != null) {

			FFDCFilter.processException(exception, this.getClass().getName()
					+ ".broadcastEnvelope", "489");

			if (tc.isDebugEnabled())
				Tr.debug(tc, Util.fmtThrowable(exception));
		}

		if (tc.isEntryEnabled())
			Tr.exit(tc, "broadcastEnvelope()");
	}

	public void stop() {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "stop()");

		// Clearing the list and bumping callbackGen makes the worker's next snapshot empty, so no
		// further callbacks are made.
		callbacks.clear();
		callbackGen++;

		synchronized (lock1) {
			go = false;
			lock1.notifyAll();
		}

		// The worker is stopped above even when the peer never booted.
		if (null == sonPeer) {
			// The peer never booted, so there is nothing to unregister.
			if (tc.isDebugEnabled())
				Tr.debug(tc, "stop() called before peer initialized.");
			return;
		}

		synchronized (sonPeer) {
			unregisterWithPeer(sonPeer);
		}

		if (tc.isEntryEnabled())
			Tr.exit(tc, "stop()");
	}

	public Object getContext() {
		return context;
	}

	public void registerCallback(Callback cb) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "registerCallback()");

		callbacks.add(cb);
		callbackGen++;

		if (tc.isEntryEnabled())
			Tr.exit(tc, "registerCallback()");
	}

	/**
	 * callbacks2 is the list the worker iterates. It is replaced only when callbackGen has moved,
	 * so callers changing callbacks never alter a list during dispatch. stop() bumps callbackGen
	 * after clearing, so the next sync picks up the empty list.
	 */
	void syncCallbacks() {
		if (odcTree != null) {
			// Lock is acquired and released here to synchronize the possible
			// registerCallback() call and allow calledWhenSystemIsReady() to
			// use the latest callback list.
			synchronized (odcTree) {
				if (callbackGen != callbackGen2) {
					callbacks2 = new ArrayList<Callback>(callbacks);
					callbackGen2 = callbackGen;
				}
			}
		} else {
			if (callbackGen != callbackGen2) {
				callbacks2 = new ArrayList<Callback>(callbacks);
				callbackGen2 = callbackGen;
			}
		}
	}

	public void close() {
	}

	// ////////////////////////////////////////////////////////////////////////
	//
	// BroadcastMessageProcessor implementation
	//
	// ////////////////////////////////////////////////////////////////////////

	private static final ReplyFromProcessObject[] EMPTY_ANSWER_ARRAY = new ReplyFromProcessObject[0];

	public void processBroadcastMessage(BroadcastId id, Serializable msg) {
		if (msg instanceof P2PGroupMessageEnvelope[]) {
			processBroadcastMessageEnvelope(id, msg);
		} else if (msg instanceof OverlayProxyMapUpdate) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Ignoring OverlayProxyMapUpdate.");
		} else {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Wrong type bcast message ignored: " + msg);
		}
	}

	public void processBroadcastMessageEnvelope(BroadcastId id, Serializable msg) {
		if (!(msg instanceof P2PGroupMessageEnvelope[])) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Wrong type bcast message ignored: " + msg);
			return;
		}

		P2PGroupMessageEnvelope[] msgEnvs = (P2PGroupMessageEnvelope[]) msg;
		for (P2PGroupMessageEnvelope msgEnv : msgEnvs) {
			processBroadcastEnvelope(id, msgEnv);
		}

	}

	// This does the processing for this broadcast msg
	private void processBroadcastEnvelope(BroadcastId id,
			P2PGroupMessageEnvelope msgEnv) {

		String origPname = msgEnv.getSenderMembername();

		if (tc.isDebugEnabled()) {
			Tr.debug(tc, "P2P: Incoming bcast msg from " + origPname + ": "
					+ msgEnv.toShortString());
			Tr.debug(tc, "Incoming bcast msg from " + origPname + ": " + msgEnv.toString(false));
		}

		if (!isInteresting(origPname)) {
			Tr.debug(tc, "Discarding broadcast message from uninteresting member " + origPname);
			return;
		}

		ShimGroupMemberData sgmd = null;
		synchronized (lock1) {
			sgmd = memberNameToShimGroupMemberDataMap.get(origPname);
			if (sgmd == null) {
				Tr.debug(tc, "We have no record of this member; discarding message.");
				return;
			}

			// Only messages from the exact incarnation recorded in the map are accepted. A newer
			// bootTime is dropped until onAddNode records that incarnation.
			if (sgmd.bootTime < id.srcBootTime) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Message seems to be from a future"
							+ " version of this member; discarding message.");
				return;
			}

			if (sgmd.bootTime > id.srcBootTime) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Discarding as from a previous incarnation of this member.");
				return;
			}

			if (!sgmd.isAlive) {
				Tr.debug(tc, "Discarding because we think the sender is dead.");

				return;
			}

		}

		// Unwrap some fields from the P2P message envelope wrapper.
		long pmsn = msgEnv.getPreviousMcastSequenceNumber();

		int recipientIndex = msgEnv.getRecipientIndex(ourMemberName);
		boolean areRecipient = recipientIndex >= 0;

		// When this member is not among the recipients, the previous multicast sequence number
		// stands in as the previous unicast one.
		long pusn = areRecipient ? msgEnv
				.getPreviousUcastSequenceNumber(recipientIndex) : pmsn;

		long seq = msgEnv.getSequenceNumber();

		// Extract the inner envelope.
		WsMessageEnvelope contentEnvelope;
		int csl;

		// The orderer still gets the sequence numbers with a null envelope, so ordering advances
		// while content is dropped. dispatchReleased() then strips the nulls.
		if (nullifyIncomingBroadcasts) {
			contentEnvelope = null;
			csl = 0;
		} else {
			contentEnvelope = (WsMessageEnvelope) msgEnv.getContentEnvelope();
			csl = msgEnv.getBoxedContentEnvelopeLength();
		}

		WsMessageEnvelopeOrderer orderer = getOrderer(origPname);

		long myNow = System.currentTimeMillis();

		ReplyFromProcessObject answer = null;
		try {
			answer = orderer.processObject(contentEnvelope, csl, pmsn,
					pusn, seq, (byte) (areRecipient ? 1 : 0), (byte) 0,
					myNow);
		} catch (Disabled ee) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Ignoring message, as corresponding orderer was disabled.");
			return;
		} catch (com.ibm.ws.wsgroup.p2p.WsMessageEnvelopeOrderer.Dead ee) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Ignoring message, as corresponding orderer was dead.");
			return;
		}

		dispatchReleased(origPname, answer);
	}

	private void dispatchReleased(String origPname, ReplyFromProcessObject rfpobj) {

		List<WsMessageEnvelope> envelopes = rfpobj.envelopes;

		if (tc.isDebugEnabled())
			Tr.debug(tc, "P2P: Considering " + envelopes.size()
					+ " envelopes from " + origPname + ", datalength="
					+ rfpobj.datalength);

		// Nulls are removed before counting, so the threshold and queueSize see only real
		// envelopes. A null comes from an incoming broadcast when nullifyIncomingBroadcasts is
		// set. This mutates the list held by rfpobj, which is the same list later handed to
		// callbacks.
		for (Iterator<WsMessageEnvelope> iter = envelopes.iterator(); iter
				.hasNext();) {
			WsMessageEnvelope env = iter.next();
			if (env == null) {
				iter.remove();
			}
		}

		int initialItemCount = envelopes.size();
		int itemsCulled = 0;
		int enqueued;

		ShimGroupMemberData sgmd;

		Exception exception = null;

		synchronized (lock1) {

			sgmd = memberNameToShimGroupMemberDataMap.get(origPname);

			// Threshold is #items in the queue at which point we cull items.
			final int threshold = THRBASE + memberNameToShimGroupMemberDataMap.size() * SIZEMUL;

			// Number of envelopes that do not fit under the threshold.
			itemsCulled = Math.min(initialItemCount, Math.max(
					initialItemCount + queueSize - threshold, 0));

			int dropped = itemsCulled;
			enqueued = initialItemCount - itemsCulled;

			// When every envelope is culled, the reply is not queued at all, and its envelopes are
			// lost apart from the leave/join below.
			if (enqueued > 0) {
				// Drop the culled envelopes from the end of the list.
				for (int i = initialItemCount - 1; i >= 0 && dropped > 0; i--, dropped--) {

					envelopes.remove(i);
				}

				// The extra one counts the reply itself. Continuing the example, 155 + 5 + 1 =
				// 161, so one accepted reply may leave queueSize just past the threshold.
				queueSize += envelopes.size() + 1;

				// Add the remaining envelopes to the member queue
				sgmd.repliesToDispatch.add(rfpobj);
			}

			if (itemsCulled > 0) {
				final String msg = "Dropping message(s) from "
						+ origPname
						+ " because queue is too full" + " (queueSize="
						+ queueSize + ")";

				exception = new Exception(msg);

				// Messages were lost, so report a leave and a fresh join for
				// the member unless the queue already ends in that join.
				if (!endsInJoin(sgmd, sgmd.properties)) {

					endInLeave(sgmd);
					Properties nodeProperties = sgmd.properties;
					endInJoin(sgmd, new SentinelReply(nodeProperties));
				}
			}

			if ((enqueued > 0 || itemsCulled > 0)
					&& membersToDispatch.add(origPname)) {
				lock1.notifyAll();
			}

		}

		if (exception != null) {

			FFDCFilter.processException(exception, this.getClass().getName()
					+ ".dispatchReleased", "536");

			if (tc.isDebugEnabled())
				Tr.debug(tc, Util.fmtThrowable(exception));
		}

		if (enqueued > 0) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "P2P: Enqueued " + enqueued
						+ " envelopes from " + origPname + "; queueSize:="
						+ queueSize);
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// Methods below here are for the WsMessageEnvelopeOrderer.
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * Return the orderer for a known member, creating it if needed. Returns
	 * null for an unknown member.
	 */
	private WsMessageEnvelopeOrderer getOrderer(String memberName) {
		synchronized (lock1) {
			ShimGroupMemberData sgmd = memberNameToShimGroupMemberDataMap
					.get(memberName);
			if (sgmd == null) {
				Tr.debug(tc, "Request for an orderer for an unknown member "
						+ memberName);

				return null;
			}

			// Created lazily under lock1, so each record gets at most one orderer. A restarted
			// member's new record starts with none.
			if (null == sgmd.orderer) {
				sgmd.orderer = new WsMessageEnvelopeOrderer(
						memberName, STARTUP_TIMEOUT_MILLIS,
						MISSING_MESSAGE_TIMEOUT_MILLIS, msgJobQueue,
						myReleaseConsumer);
			}

			return sgmd.orderer;
		}
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// MembershipMonitor implementation
	//
	// //////////////////////////////////////////////////////////////////////////

	/**
	 * This action is used to update a call-back-able membership view.
	 */
	public boolean onAddNode(Node node) {

		if (tc.isEntryEnabled())
			Tr.entry(tc, "onAddNode");

		String memberName = memberNameFromNode(node);
		if (null == memberName) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Ingoring onAddNode: no member name found in Node.");
			return true;
		}
		if (!isInteresting(memberName)) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Ingoring onAddNode: uninteresting member "
						+ memberName);
			return true;
		}

		boolean odcstatus = inOdcFromNode(node);
		if (!odcstatus) {
			if (tc.isDebugEnabled())
				Tr.debug(tc,
						"Ingoring onAddNode, member not an odc participant: "
								+ memberName);
			return true;
		}

		if (tc.isDebugEnabled())
			Tr.debug(tc, "P2P: adding " + memberName);

		Properties nodeProperties = propertiesFromNode(node);

		final int portNum = node.tcpPort;
		final byte[] addr = node.ip;

		synchronized (lock1) {
			// Record details of the joined member at P2P layer.
			ShimGroupMemberData sgmd = memberNameToShimGroupMemberDataMap
					.get(memberName);
			if (null != sgmd && sgmd.isAlive) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Ignoring add of already-live member "
							+ memberName);
			} else {
				// Brand new or newly restarted.
				ShimGroupMemberData newSgmd = new ShimGroupMemberData(
						memberName, addr, portNum, null, node.bootTime, true,
						nodeProperties);

				// Items still queued for the previous incarnation stay counted in queueSize.
				// Carrying the list over keeps that count matching what the worker will later
				// subtract. The new record has no orderer, so getOrderer() builds a fresh one for
				// the new incarnation.
				if (null != sgmd) {
					// Keep the items still queued for the previous record.
					newSgmd.repliesToDispatch = sgmd.repliesToDispatch;
				}

				sgmd = newSgmd;
				memberNameToShimGroupMemberDataMap.put(memberName, sgmd);

				if (tc.isDebugEnabled())
					Tr.debug(tc, "Adding member to map: " + memberName + " at "
							+ SonInetAddress.getHostAddress(addr) + ":"
							+ portNum);
			}

			// Maybe add sentinel join notification to queue.
			if (ourMemberName.equals(memberName)) {
				// Be silent about ourself.
			} else {
				// Use nodeProperties, not sgmd.properties, as sgmd may be the
				// record of an already-live member.
				endInJoin(sgmd, new SentinelReply(nodeProperties));

				// Let the job queue worker know to dispatch.
				if (membersToDispatch.add(memberName)) {
					lock1.notifyAll();
				}
			}
		}

		if (tc.isEntryEnabled())
			Tr.exit(tc, "onAddNode");

		return true;
	}

	public boolean onRemoveNode(Node node) {

		if (tc.isEntryEnabled())
			Tr.entry(tc, "onRemoveNode");

		String memberName = memberNameFromNode(node);
		if (null == memberName) {
			if (tc.isDebugEnabled())
				Tr.debug(tc,
						"Ingoring onRemoveNode: no member name found in Node.");
			return true;
		}

		if (!isInteresting(memberName)) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "Ingoring onRemoveNode: uninteresting member "
						+ memberName);
			return true;
		}

		boolean odcstatus = inOdcFromNode(node);
		if (!odcstatus) {
			if (tc.isDebugEnabled())
				Tr.debug(tc,
						"Ingoring onRemoveNode, member not an odc participant: "
								+ memberName);
			return true;
		}

		if (tc.isDebugEnabled())
			Tr.debug(tc, "P2P: removing " + memberName);

		ShimGroupMemberData sgmd;

		synchronized (lock1) {
			sgmd = memberNameToShimGroupMemberDataMap.get(memberName);
			if (sgmd == null) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Member was previously unknown; adding death record.");

				Properties nodeProperties = propertiesFromNode(node);

				// Record a dead member which we hadn't heard of before.
				sgmd = new ShimGroupMemberData(memberName,
						node.ip, node.tcpPort, null, node.bootTime,
						false, nodeProperties);
				memberNameToShimGroupMemberDataMap.put(memberName, sgmd);
			} else {
				// A removal only applies to the incarnation that is recorded. Older or newer boot
				// times are ignored.
				if (node.bootTime < sgmd.bootTime) {

					if (tc.isEntryEnabled())
						Tr.exit(tc, "onRemoveNode",
								"Ignoring removal notification for previous"
										+ " incarnation.");
					return true;
				}

				if (node.bootTime > sgmd.bootTime) {
					if (tc.isEntryEnabled())
						Tr.exit(tc, "onRemoveNode",
								"Ignoring removal notification for future"
										+ " incarnation.");
					return true;
				}

				sgmd.isAlive = false;
			}

			if (ourMemberName.equals(memberName)) {
				// Be silent about this case
			} else {
				endInLeave(sgmd);

				// Let the job queue worker know to dispatch.
				if (membersToDispatch.add(memberName)) {
					lock1.notifyAll();
				}
			}
		}

		if (null != sgmd.orderer) {
			// Done outside lock1.
			sgmd.orderer.setEnabled(false);
		}

		if (tc.isEntryEnabled())
			Tr.exit(tc, "onRemoveNode");

		return true;
	}

	/**
	 * Makes the member's queue end in exactly one leave. A trailing {leave, join} loses its join
	 * and becomes a leave again. Anything else gets sigLeave appended. queueSize is adjusted by
	 * one for each item added or removed.
	 */
	private void endInLeave(ShimGroupMemberData sgmd) {

		int size = sgmd.repliesToDispatch.size();
		ReplyFromProcessObject finalanswer = size > 0 ? sgmd.repliesToDispatch
				.get(size - 1) : null;
		if (finalanswer == sigLeave) {
			// Already a leave, keep it.
			return;
		}

		// sigLeave is itself a SentinelReply, so the identity test above must come first. The same
		// ordering holds in summarizeReplies() and in the worker dispatch.
		if (finalanswer instanceof SentinelReply
				&& size > 1
				&& sgmd.repliesToDispatch.get(size - 2) == sigLeave) {
			// Queue ends in {leave, join}; drop the join to end in the leave.
			sgmd.repliesToDispatch.remove(size - 1);
			queueSize--;
			return;
		}

		// Otherwise append a leave.
		sgmd.repliesToDispatch.add(sigLeave);
		queueSize++;
	}

	/**
	 * Makes the member's queue end in exactly one join, carrying the latest properties. For
	 * example, [env, join A, leave] becomes [env, join B], and [leave, leave] becomes [leave, join
	 * B]. A lone trailing leave, or a queue that is empty or ends in envelopes, gets the join
	 * appended.
	 */
	private void endInJoin(ShimGroupMemberData sgmd, SentinelReply join) {
		int size = sgmd.repliesToDispatch.size();
		ReplyFromProcessObject finalanswer = size > 0 ? sgmd.repliesToDispatch
				.get(size - 1) : null;

		// True for a trailing leave as well, since sigLeave is a SentinelReply; the identity test
		// below separates the two.
		if (finalanswer instanceof SentinelReply) {
			if (finalanswer != sigLeave) {
				// Already ends in a join; replace it with the new one.
				sgmd.repliesToDispatch.set(size - 1, join);
			} else {
				ReplyFromProcessObject beforeLast;
				if (size >= 2 && (beforeLast = sgmd.repliesToDispatch.get(size - 2)) instanceof SentinelReply) {

					if (beforeLast == sigLeave) {
						// {leave, leave}: replace the last leave.
						sgmd.repliesToDispatch.set(size - 1, join);
					} else {
						// {join, leave}: collapse to the new join.
						sgmd.repliesToDispatch.set(size - 2, join);
						sgmd.repliesToDispatch.remove(size - 1);
						queueSize--;
					}

				} else {
					sgmd.repliesToDispatch.add(join);
					queueSize++;
				}
			}
		} else {
			// Empty queue or ends in envelopes; append the join.
			sgmd.repliesToDispatch.add(join);
			queueSize++;
		}
	}

	private boolean endsInJoin(ShimGroupMemberData sgmd, Properties properties) {
		if (sgmd.repliesToDispatch.size() == 0) {
			// Empty queue, can't end in join.
			return false;
		} else {
			ReplyFromProcessObject finalanswer = sgmd.repliesToDispatch
					.get(sgmd.repliesToDispatch.size() - 1);
			if (finalanswer == sigLeave) {
				// Final queue item is a leave, not a join.
				return false;
			} else if (finalanswer instanceof SentinelReply) {
				// Compares Properties by identity, not by content. It is only true for the join
				// queued for this exact record's properties.
				return ((SentinelReply) finalanswer).nodeProperties == properties;
			} else {
				// Final queue item isn't a sentinel.
				return false;
			}
		}
	}

	private String memberNameFromNode(Node node) {
		AppLevelNodeProperty alnp = node.getNodeProperty();
		if (null == alnp) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No AppLevelNodeProperty in node: " + node);
			return null;
		}
		if (!(alnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No P2PShimNodeProperty in node: " + node);
			return null;
		}
		String name = ((P2PShimNodeProperty) alnp).getMemberName();
		if (null == name) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No member name in node property in node: " + node);
			return null;
		}
		return name;
	}

	private Properties propertiesFromNode(Node node) {
		AppLevelNodeProperty alnp = node.getNodeProperty();
		if (null == alnp) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No AppLevelNodeProperty in node: " + node);
			return null;
		}
		if (!(alnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No P2PShimNodeProperty in node: " + node);
			return null;
		}
		Properties nodeProperties = ((P2PShimNodeProperty) alnp)
				.getProperties();
		if (null == nodeProperties) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No Properties in node: " + node);
			return null;
		}
		return nodeProperties;
	}

	/**
	 * @return true if memberName is interesting to us, as in a candidate to
	 *         carry state, false if this can be safely ignored.
	 */
	private boolean isInteresting(String memberName) {
		String cellName = cellNameFromCNS(memberName);
		if (thisCellName.equals(cellName)) {
			// We definately care about our own cell.
			return true;
		}

		if (bridgedCellNames.contains(cellName)) {
			// Its one of our partners
			return true;
		}

		return false;
	}

	/**
	 * Parse the cell name out of the given member name of the form
	 * cellname\nodename\servername. If the member name is malformed, we return
	 * null.
	 */
	private static String cellNameFromCNS(String memberName) {
		int bkIndex = memberName.indexOf('\\');
		// Rejects both a missing backslash (-1) and a leading one (0). For example, "c1\n1\s1"
		// gives "c1".
		if (bkIndex < 1) {
			return null;
		}
		return memberName.substring(0, bkIndex);
	}

	/**
	 * Parse the inOdc status from the Node; true if the node carries no
	 * P2PShimNodeProperty.
	 */
	private boolean inOdcFromNode(Node node) {

		AppLevelNodeProperty alnp = node.getNodeProperty();
		if (null == alnp) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No AppLevelNodeProperty in node: " + node);
			// A node with no P2PShimNodeProperty counts as in ODC. onAddNode() and onRemoveNode()
			// only reach this after memberNameFromNode() has found the property.
			return true;
		}
		if (!(alnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled())
				Tr.debug(tc, "No P2PShimNodeProperty in node: " + node);
			return true;
		}

		boolean inodc = ((P2PShimNodeProperty) alnp).inOdc();

		if (tc.isDebugEnabled())
			Tr.debug(tc, "inOdc metadata from node: " + inodc);

		return inodc;
	}

	/**
	 * @see com.ibm.son.mesh.RunAfterPeerBoots#runAfterPeerBoots(com.ibm.son.mesh.Peer)
	 */
	public void runAfterPeerBoots(Peer peer) {
		if (tc.isEntryEnabled())
			Tr.entry(tc, "runAfterPeerBoots()");

		if (tc.isDebugEnabled())
			Tr.debug(tc, "P2P: peer booted " + ourMemberName);

		Tr.info(tc, "P2P_Started", new Object[] { ourMemberName });

		// Once set, sending and broadcasting are enabled.
		this.sonPeer = peer;

		synchronized (lock1) {
			// The worker makes the calledWhenSystemIsReady() callbacks on its next pass, not this
			// thread.
			needBoot = true;

			// Let the job queue worker know to do the callbacks.
			lock1.notifyAll();
		}

		if (tc.isEntryEnabled())
			Tr.exit(tc, "runAfterPeerBoots()");
	}

	// //////////////////////////////////////////////////////////////////////////
	//
	// A runnable class to do the boot-time callback and handle work out of
	// message queue.
	//
	// //////////////////////////////////////////////////////////////////////////

	private class Worker implements Runnable {

		/**
		 * A RuntimeException is logged and the loop resumes after one second. An Error is logged
		 * and rethrown, which ends this thread. The thread ends normally only when oneStep()
		 * returns false after stop().
		 */
		public void run() {

			if (tc.isDebugEnabled())
				Tr.debug(tc, "Starting " + this);

			// Keep working after a runtime failure; stop only once oneStep()
			// reports shutdown.
			while (true) {
				try {

					while (oneStep())
						;

				} catch (RuntimeException ex) {

					Tr.error(tc, "P2P_EThrow", ex);

					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
					}

					continue;

				} catch (Error error) {

					Tr.error(tc, "P2P_EThrow", error);

					// Rethrowing ends the worker, so no further dispatch happens after an Error.
					throw error;
				}

				if (tc.isDebugEnabled())
					Tr.debug(tc, "Ending " + this);
				return;
			}
		}

		private boolean oneStep() {

			boolean doBoot = false;
			ShimGroupMemberData sgmd = null;
			ReplyFromProcessObject[] answers = null;
			Iterator<String> iter;
			int queueSizeSeen = -1;
			int membersWaiting = 0;

			synchronized (lock1) {

				if (!go)
					return false;

				if (needBoot) {
					doBoot = true;
					needBoot = false;
				}

				if (!membersToDispatch.isEmpty()) {

					// Retrieve the queued items for the member
					iter = membersToDispatch.iterator();

					// Picks any one waiting member. Its whole queue is taken and cleared under
					// lock1, so items for one member are dispatched in queue order by this single
					// thread.
					sgmd = memberNameToShimGroupMemberDataMap.get(iter
							.next());

					iter.remove();

					answers = sgmd.repliesToDispatch
							.toArray(EMPTY_ANSWER_ARRAY);

					sgmd.repliesToDispatch.clear();

					for (ReplyFromProcessObject answer : answers) {
						// queueSize counts a plain reply as its envelopes plus one, and a sentinel
						// (join or leave) as one. A ToBroadcast counts as two. Sentinels and
						// ToBroadcast items are built with a null envelope list, so this branch
						// order picks the right amount, and every decrement here has to match an
						// increment in dispatchReleased(), broadcastEnvelope(), endInJoin() or
						// endInLeave().
						if (answer.envelopes != null) {
							queueSize -= answer.envelopes.size();
						} else if (answer instanceof ToBroadcast) {
							queueSize--;
						}
						queueSize--;
					}

					if (queueSize < 0) {
						Tr.error(tc, "P2P_EThrow", new Exception("queueSize=" + queueSize));
					}
				}

				queueSizeSeen = queueSize;
				membersWaiting = membersToDispatch.size();

				if (membersWaiting == 0) {
					queueSize = 0;
				} else {
					// Each member still waiting has at least one queued item, so queueSize cannot
					// truly be below membersWaiting. When no one waits it must be 0. Resetting to
					// those bounds stops drift from wrongly triggering or disabling the drop
					// threshold.
					queueSize = Math.max(queueSize, membersWaiting);
				}

				// Waits only when this pass found no work. Any wakeup, including a spurious one,
				// just leads to another pass, because oneStep() returns true.
				if (!doBoot && answers == null) {

					try {

						lock1.wait();

					} catch (InterruptedException ex) {
					}
				}
			}

			// Uses the values seen before the correction above, so drift in the accounting is
			// reported with a full state dump. dumpStateMedium() takes odcTree and then lock1, so
			// it must be called here, outside lock1.
			if (queueSizeSeen < membersWaiting || queueSizeSeen > 0 && membersWaiting == 0) {
				Tr.error(tc, "P2P_EThrow", new Exception("Saw impossible state: queueSize=" + queueSizeSeen
						+ ", membersToDispatch.size=" + membersWaiting
						+ "; state is now " + dumpStateMedium()));
			}

			// Refreshes the callback snapshot before any callback is made, so a registerCallback()
			// since the last pass is seen.
			syncCallbacks();

			if (doBoot) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Completing boot");

				// Make post-boot callbacks.
				for (Iterator<Callback> iter2 = callbacks2.iterator(); iter2
						.hasNext();) {
					Callback callback = iter2.next();
					callback.calledWhenSystemIsReady();
				}
			}

			if (answers != null) {

				String memberName = sgmd.memberName;

				if (tc.isDebugEnabled())
					Tr.debug(tc, "Dispatching " + answers.length
							+ " items from " + memberName + "; queueSize became " + queueSizeSeen);

				for (ReplyFromProcessObject answer : answers) {

					if (answer == sigLeave) {

						// Tell upper layer that the member left.
						if (tc.isDebugEnabled())
							Tr.debug(tc, "Dispatching a leave of " + memberName);

						for (Iterator<Callback> iter2 = callbacks2.iterator(); iter2
								.hasNext();) {
							Callback callback = iter2.next();
							try {
								callback.calledWhenMemberLeaves(memberName);
							} catch (Exception ex) {
								Tr.error(tc, "P2P_WThrow", new Exception(memberName, ex));
							}
						}
					} else if (answer instanceof SentinelReply) {

						SentinelReply sentinelAnswer = (SentinelReply) answer;

						// Tell the upper layer that someone joined the group.
						Properties nodeProps = sentinelAnswer.nodeProperties;
						if (tc.isDebugEnabled())
							Tr.debug(tc, "Dispatching a join of " + memberName + " with properties " + nodeProps);

						for (Iterator<Callback> iter2 = callbacks2.iterator(); iter2
								.hasNext();) {
							Callback callback = iter2.next();
							try {
								callback.calledWhenNewMemberJoins(memberName,
										nodeProps);
							} catch (Exception ex) {
								Tr.error(tc, "P2P_WThrow", new Exception(memberName, ex));
							}
						}
					} else if (answer instanceof ToBroadcast) {

						final WsMessageEnvelope messageEnvelope = ((ToBroadcast) answer).tocast;

						if (tc.isDebugEnabled())
							Tr.debug(tc, "Submitting one message to the BroadcastRateLimiter");

						P2PGroupMessageEnvelope msgEnv = msgSender
								.createBcast(ourMemberName, messageEnvelope);

						broadcastRateLimiter.broadcastEnvelope(msgEnv);

					} else {

						if (tc.isDebugEnabled())
							Tr.debug(tc, "Dispatching " + answer.envelopes.size() + " envelopes from " + memberName);

						for (Iterator<Callback> iter2 = callbacks2.iterator(); iter2
								.hasNext();) {
							Callback callback = iter2.next();
							try {
								callback.calledWhenMessageArrives(memberName,
										answer.envelopes
												.toArray(new WsMessageEnvelope[answer.envelopes.size()]),
										answer.datalength);
							} catch (Exception ex) {
								Tr.error(tc, "P2P_WThrow", new Exception(memberName, ex));
							}
						}
					}
				}
			}

			// Look for more work without waiting.
			return true;
		}
	}

	public Message procMessage(TCP tcp, Message msg) {

		switch (msg.type) {

		case 52: {

			if (!(msg instanceof P2PGroupDataMessage))
				return null;

			// Marks the message as taken by this layer before the content is unpacked.
			msg.markProcessed();

			// Extract message content.
			P2PGroupMessageEnvelope msgEnv = ((P2PGroupDataMessage) msg)
					.getContent();

			if (tc.isDebugEnabled())
				Tr.debug(tc, "Processing ucast " + msgEnv.toString(false));

			String pname = msgEnv.getSenderMembername();

			if (tc.isDebugEnabled())
				Tr.debug(tc, "P2P: unicast recv from " + pname + ": " + msgEnv.toShortString());

			// Unwrap some fields from the P2P message envelope wrapper.
			WsMessageEnvelope contentEnvelope = (WsMessageEnvelope) msgEnv.getContentEnvelope();
			long pmsn = msgEnv.getPreviousMcastSequenceNumber();
			boolean hpu = msgEnv.hasPrevUcast();
			long seq = msgEnv.getSequenceNumber();
			// Without a previous unicast, the previous multicast sequence number is used in its
			// place.
			long pusn = hpu ? msgEnv.getPreviousUcastSequenceNumber(0) : pmsn;

			WsMessageEnvelopeOrderer orderer = getOrderer(pname);

			// Returning early leaves the connection open, as noted, for an unknown sender.
			if (orderer == null) {
				// Unknown member, ignore this message and leave the channel
				// open.
				Tr.debug(tc, "Ignoring message from an unknown member " + pname);
				return null;
			}

			long myNow = System.currentTimeMillis();
			ReplyFromProcessObject answer = null;
			try {
				answer = orderer.processObject(contentEnvelope, msgEnv.getBoxedContentEnvelopeLength(),
						/* previous m seq# */pmsn,
						/* previous u seq# */pusn, /* u seq# */seq,
						/* has previous ucast */(byte) (hpu ? 1 : 0),
						/* via tcp */(byte) 1, myNow);
			} catch (Disabled e) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Ignoring message, as corresponding orderer was disabled.");
				return null;
			} catch (com.ibm.ws.wsgroup.p2p.WsMessageEnvelopeOrderer.Dead e) {
				if (tc.isDebugEnabled())
					Tr.debug(tc, "Ignoring message, as corresponding orderer was dead.");
				return null;
			}

			dispatchReleased(pname, answer);

			// Each unicast connection carries a single message and is closed once that message is
			// handed to the orderer.
			tcp.close();

			return null;
		}

		case 502:

			Tr.debug(tc, "Ignoring proxy map request from tcp connection "
					+ tcp.getInetAddress() + ":" + tcp.getPort());
			return null;

		case 503:

			Tr.debug(tc, "Ignoring proxy map from tcp connection "
					+ tcp.getInetAddress() + ":" + tcp.getPort());
			return null;

		default:
			return null;
		}
	}
	
}
