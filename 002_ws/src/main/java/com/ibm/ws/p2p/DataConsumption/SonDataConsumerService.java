package com.ibm.ws.p2p.DataConsumption;

import com.ibm.ejs.ras.Tr;
import com.ibm.ejs.ras.TraceComponent;
import com.ibm.son.mesh.AppLevelNodeProperty;
import com.ibm.son.mesh.AppLevelNodePropertyChangeListener;
import com.ibm.son.mesh.AppLevelNodePropertyChangeNotifier;
import com.ibm.son.mesh.MembershipMonitor;
import com.ibm.son.mesh.Message;
import com.ibm.son.mesh.Node;
import com.ibm.son.mesh.Peer;
import com.ibm.son.mesh.ProtocolTCP;
import com.ibm.son.mesh.RunAfterTcpConnected;
import com.ibm.son.mesh.TCP;
import com.ibm.son.mesh.TCPFactory;
import com.ibm.son.util.SonInetAddress;
import com.ibm.ws.p2p.P2POverlayHelper;
import com.ibm.ws.wsgroup.nd.WsGroupUtil;
import com.ibm.ws.wsgroup.p2p.P2PShimNodeProperty;
import com.ibm.ws.xd.agent.config.manager.prefs.ConfigService;
import com.ibm.ws.xd.agent.runtime.RuntimeInfo;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Implements the DataConsumerService using the Son ODC implementation of the 
 * P2P Data Consumption functionality.
 * 
 * <p>
 * This implementation assumes that the application-level-node-property (ALNP)
 * property changed notifier is configured.  Message type 504 will be 
 * used to send and receive data.  
 * The ALNP property is used to store subjects of interest,
 * as well as member names.  The Key/Value pairs for subject of interest
 * are:<br>
 * - key:   <i>the subject of interest</i><br>
 * - value: <i>"1"</i><br>
 */
public class SonDataConsumerService implements DataConsumerService, ProtocolTCP,
		AppLevelNodePropertyChangeListener, MembershipMonitor {

	/* Logging stuff */
	protected final static TraceComponent tc = Tr.register(SonDataConsumerService.class, "ODC", "com.ibm.ws.wsgroup.p2p.nls.Messages");
	
	/** A singleton instance is used */
	private static DataConsumerService theInstance = null;
	
	// statics
	public static DataConsumerService getInstance() throws IOException{
		// Created lazily on the first call. If the constructor throws IOException, theInstance
		// stays null and the next call tries again.
		if (tc.isEntryEnabled()) Tr.entry(tc, "getInstance()");
		
		if (theInstance == null) {
			theInstance = new SonDataConsumerService();
		}
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "getInstance()");
		
		return theInstance;
	}
	
	/* Identifies a subject of interest in a P2P node's ALNP.  Consumers set
	 * the subject key to this interestFlag. */
	private static String interestFlag = "1";
	
	private Peer peer;
	private boolean haveConsumers = false;
	private String ourProcessName;
	
	/**
	 * Determines this process's name, looks up its peer and registers for
	 * ALNP changes and membership events.
	 */
	protected SonDataConsumerService() throws IOException {
		super();
		
		if (tc.isEntryEnabled()) Tr.entry(tc, "new");
		
		// A standalone process builds its name as cell\node\server, for example cell "c1", node
		// "n1" and server "s1" give "c1\n1\s1". The "\\" in the source is a single backslash.
		if (RuntimeInfo.instance().isStandAlone()) {
			ConfigService configService = ConfigService.getConfigService();
			
			this.ourProcessName = 
				configService.getCellName() + "\\" + 
				configService.getNodeName() + "\\" + 
				configService.getServerName();
		} else {
			this.ourProcessName = WsGroupUtil.getMyName();
		}

		if (tc.isDebugEnabled()) Tr.debug(tc, "Process name is " + this.ourProcessName);
		
		this.peer = P2POverlayHelper.getPeer(this.ourProcessName);
		
		// Without the notifier the constructor returns early. The instance is still created and
		// stored, but it is never registered for ALNP changes or membership events, so no
		// announcements are ever made.
		Object temp = this.peer.lookupService("AppLevelNodePropertyChangeNotifier");
		if (temp == null) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "No AppLevelNodePropertyChangeNotifier service is defined.");
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {"AppLevelNodePropertyChangeNotifier"});
			
			if (tc.isEntryEnabled()) Tr.exit(tc, "SonDataConsumerService.new [error]");
			return;
		}
		AppLevelNodePropertyChangeNotifier notifier = (AppLevelNodePropertyChangeNotifier)temp;
		
		notifier.registerChangeListener(this);
		// Registration happens only after the notifier is found, so both listener roles are set up
		// together or not at all.
		peer.membershipMonitors.add(this);
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "new");
	}
	
	/* Map from data subject to consumers */
	private Map<String, Set<DataConsumer>> subjectsToDataConsumers =
		new HashMap<String, Set<DataConsumer>>();
	
	public void registerAsDataConsumer(String subject, DataConsumer consumer) {
		if (tc.isEntryEnabled()) Tr.entry(tc, "registerAsDataConsumer(" + subject + ")");
		
		Set<DataConsumer> consumers = this.subjectsToDataConsumers.get(subject);
		
		if (consumers == null) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Creating new consumer set for " + subject + ".");
			
			consumers = new HashSet<DataConsumer>();
			subjectsToDataConsumers.put(subject, consumers);
		}
		consumers.add(consumer);
		
		// Only the first consumer of a subject changes the ALNP. Adding the same consumer again
		// while it is alone leaves the size at 1, so the ALNP is updated and broadcast again.
		if (consumers.size() != 1) {
			// Not the first consumer of this data.
			if (tc.isEntryEnabled()) Tr.exit(tc, "registerAsDataConsumer [not the first]");
			return;
		}
		
		// The protocol layer for message type 504 is added once, on the first subject ever
		// registered. Nothing shown removes it.
		if (! haveConsumers) {
			haveConsumers = true;
			this.peer.tcp.addProtocolLayer(this, 504);
		}

		// Update the ALNP for this peer.
		AppLevelNodeProperty alnp = this.peer.thisNode.getNodeProperty();
		if (! (alnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "AppLevelNodeProperty is of wrong type: " + alnp.getClass().getName());
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {alnp.getClass().getName()});
			
			if (tc.isEntryEnabled()) Tr.exit(tc, "registerAsDataConsumer [error]");
			return;
		}
		Properties props = ((P2PShimNodeProperty)alnp).getProperties();
		// With no Properties, a new property object is built around a fresh Properties. It
		// replaces alnp here, and that is the one broadcast below.
		if (props == null) {
			props = new Properties();
			alnp = new P2PShimNodeProperty(((P2PShimNodeProperty)alnp).getMemberName(), props,
					((P2PShimNodeProperty)alnp).inOdc());
		}
			
		// The value "1" is what every reader in this class compares against. Any other value
		// counts as no interest.
		props.setProperty(subject, SonDataConsumerService.interestFlag);

		this.peer.updateAndBroadcastNodeProperty(alnp);
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "registerAsDataConsumer [first]");
	}

	
	public void unregisterAsDataConsumer(String subject, DataConsumer consumer) {
		if (tc.isEntryEnabled()) Tr.entry(tc, "unregisterAsDataConsumer(" + subject + ")");
		
		// consumer -> subject
		// 
		// 1. get the consumers of this subject
		Set<DataConsumer> consumers = this.subjectsToDataConsumers.get(subject);
		
		if (consumers == null) {
			if (tc.isEntryEnabled()) Tr.exit(tc, "unregisterAsDataConsumer [no set]");
			// nothing to do
			return;
		}
		consumers.remove(consumer);
		
		// Only removing the last consumer of a subject takes the subject out of the ALNP and
		// broadcasts the change.
		if (consumers.size() != 0) {
			// not the last consumer
			if (tc.isEntryEnabled()) Tr.exit(tc, "registerAsDataConsumer [more left]");
			return;
		}
		
		// The last consumer was removed. We have to remove it from the ALNP.
		
		AppLevelNodeProperty alnp = this.peer.thisNode.getNodeProperty();
		if (! (alnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "AppLevelNodeProperty is of wrong type: " + alnp.getClass().getName());
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {alnp.getClass().getName()});
			
			if (tc.isEntryEnabled()) Tr.exit(tc, "registerAsDataConsumer [error]");
			return;
		}
		Properties props = ((P2PShimNodeProperty)alnp).getProperties();
		if (props == null) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Node properties do not return a Properties object.");
			
			props = new Properties();
		}
			
		props.remove(subject);
		this.peer.updateAndBroadcastNodeProperty(alnp);
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "registerAsDataConsumer [none left]");
	}

	private void feedConsumers(String subject, Serializable from, Serializable content) {
		if (tc.isEntryEnabled()) Tr.entry(tc, "feedConsumers(" + subject + ", " + from + ")");
		
		Set<DataConsumer> consumers = this.subjectsToDataConsumers.get(subject);
		
		if (consumers == null) {
			if (tc.isEntryEnabled()) Tr.exit(tc, "feedConsumers [no set]");
			return;
		}
		
		if (tc.isDebugEnabled()) Tr.debug(tc, "Feeding " + consumers.size() + " consumers.");
		
		// Consumers run on the thread that delivered the message. An exception from one ends the
		// loop for the rest.
		for (DataConsumer c : consumers) {
			c.consumeData(subject, from, content);
		}
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "feedConsumers");
	}
	
	// ========= Implementation of ProtocolTCP ===========

	/**
	 * If the message is a SonDataConsumptionMessage, extract the 
	 * subject and data content, and send them to each of the
	 * data consumers interested in this subject.
	 */
	public Message procMessage(TCP owner, Message rcvdMsg) {
		if (tc.isEntryEnabled()) Tr.entry(tc, "procMessage");
		
		// Messages of other types pass through untouched. A type-504 message of another class is
		// also left unmarked.
		if (rcvdMsg.type == 504) {
			if (! (rcvdMsg instanceof SonDataConsumptionMessage)) {
				if (tc.isEntryEnabled()) Tr.exit(tc, "procMessage (msg is of class " + rcvdMsg.getClass().getName() + "]");
				return null;
			}
			
			if (tc.isDebugEnabled()) Tr.debug(tc, "Processing SonDataConsumptionMessage");
			// The message is marked processed before the consumers are fed.
			rcvdMsg.markProcessed();
			
			SonDataConsumptionMessage cm = (SonDataConsumptionMessage)rcvdMsg;
			
			this.feedConsumers(cm.getSubject(), cm.getSenderName(), cm.getContent());
			
			// Each data message arrives on its own connection, opened by sendToOneConsumer, so the
			// connection is closed once that one message has been handled.
			owner.close();
		}
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "procMessage");
		return null;
	}

	public void close() {
	}

	// ============== Functionality to support ConsumerAnnouncementProducers ====
	
	/** maps subjects of interest to the ConsumerAnnouncementConsumers that want to be
	 * notified when a consumer of that subject appears. 
	 */
	private Map<String, Set<ConsumerAnnouncementConsumer>> subjectsToConsumerAnnouncementConsumers = new HashMap<String, Set<ConsumerAnnouncementConsumer>>();
	
	/** Maps subjects of interest to the ConsumerIdentifiers that currently consume data
	 * about those subjects.
	 */
	private Map<String, Set<ConsumerIdentifier>> subjectsToDataConsumerIdentifiers = new HashMap<String, Set<ConsumerIdentifier>>();

	/**
	 * In SonDataConsumerService, announcements are only made for new consumers.
	 */
	public void registerForNewConsumerAnnouncements(String subject, ConsumerAnnouncementConsumer consumer) {
		if (tc.isEntryEnabled()) Tr.entry(tc, "registerForNewConsumerAnnouncements(" + subject + ")");
		
		// This also seeds the consumer identifiers from the current members, but no announcement
		// is made for them. Only later property changes or node additions produce announcements.
		initializeConsumerMapForSubject(subject);
		
		Set<ConsumerAnnouncementConsumer> caConsumers = 
			this.subjectsToConsumerAnnouncementConsumers.get(subject);
		if (caConsumers == null) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Creating new set of ConsumerAnnouncementConsumers.");
			
			caConsumers = new HashSet<ConsumerAnnouncementConsumer>();
			this.subjectsToConsumerAnnouncementConsumers.put(subject, caConsumers);
		}
		
		caConsumers.add(consumer);
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "registerForConsumerAnnouncements");
	}


	/**
	 * In SonDataConsumerService, all messages are direct.
	 */
	public void sendToAllConsumers(String subject, Serializable content) {
		if (tc.isEntryEnabled()) Tr.entry(tc, "sendToAllConsumers(" + subject + ")");
		
		// The identifiers are refreshed from the current membership before sending, so members
		// that were already consuming the subject are included.
		initializeConsumerMapForSubject(subject);
		
		Set<ConsumerIdentifier> dcis = this.subjectsToDataConsumerIdentifiers.get(subject);
		if (dcis == null) {
			if (tc.isEntryEnabled()) Tr.exit(tc, "sendToAllConsumers [no set]");
			return;
		}
		
		if (tc.isDebugEnabled()) Tr.debug(tc, "Sending to " + dcis.size() + " consumers.");
		
		// An IOException for one consumer is logged and skipped, so the remaining consumers are
		// still tried.
		for (ConsumerIdentifier dci : dcis) {
			try {
				this.sendToOneConsumer(subject, dci, content);
			} catch (IOException ioe) {
				if (tc.isDebugEnabled()) Tr.debug(tc, "IO Exception on direct send to " + dci + ": ", ioe);
			}
		}
		
		if (tc.isEntryEnabled()) Tr.exit(tc, "sendToAllConsumers");
	}

	/**
	 * Opens a connection to the consumer; the message is sent by a
	 * callback once the connection has been made.
	 */
	public void sendToOneConsumer(String subject, ConsumerIdentifier consumerIdentifier,
			Serializable content) throws IOException {
		if (tc.isEntryEnabled()) Tr.entry(tc, "sendToOneConsumer(" + subject + ")");
		
		SonDataConsumptionMessage cmsg = new SonDataConsumptionMessage(this.ourProcessName, subject, content);
		
		if (! (consumerIdentifier instanceof SonConsumerIdentifier)) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Type of consumerIdentifier is " + consumerIdentifier.getClass().getName());
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {consumerIdentifier.getClass().getName()});
			
			throw new IllegalArgumentException("Type of consumerIdentifier is " + consumerIdentifier.getClass().getName());
		}
		
		SonConsumerIdentifier dci = (SonConsumerIdentifier)consumerIdentifier;
		// Get the info from the data consumer identifier
		byte[] ip = dci.getIpBytes();
		int tcpPort = dci.getTcpPort();
		String memberName = dci.getProcessName();
		
		// Returning normally only means a connection was requested. Delivery happens later in
		// TcpConnectionCallback, and any failure there is only logged.
		try {
			// use the peer to send the message
			synchronized (this.peer) {
				if (tc.isDebugEnabled()) 
					Tr.debug(tc, "Sending data to: " + memberName + 
							" at " + SonInetAddress.getHostAddress(ip) + ":" + tcpPort);
				
				TCPFactory.getTCP(ip, tcpPort, new TcpConnectionCallback(cmsg, memberName), this.peer);
			}
		} catch (IOException ioe) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "IO Exception on direct send to " + 
					memberName + ": ", ioe);
			
			throw ioe;
		}

		if (tc.isEntryEnabled()) Tr.exit(tc, "sendToOneConsumer");
	}

	/**
	 * A helper to sendToOneConsumer (above) that is run only after a connection 
	 * has been made.
	 */
	class TcpConnectionCallback implements RunAfterTcpConnected {
		
		private SonDataConsumptionMessage content;
		private String toname;
		
		/**
		 * @param content - the SonDataConsumerMessage to send.
		 * @param toname - the specific peer to receive the content
		 */
		public TcpConnectionCallback(SonDataConsumptionMessage content, String toname) {
			super();
			this.content = content;
			this.toname = toname;
		}

		/**
		 * Sends the SonDataConsumerMessage to a specific peer - the <i>toname</i>
		 * that was passed to the contructor.
		 */
		public void runAfterTcpConnected(final TCP tcp, boolean connectedOK) {
			// A failed connection drops the message. Nothing here retries it.
			if (! connectedOK) {
				if (tc.isDebugEnabled()) Tr.debug(tc, "Connection failure in data send to consumer " + this.toname);
				return;
			}
			
			try {
				if (tc.isDebugEnabled()) Tr.debug(tc, "Data send to consumer " + this.toname);
				tcp.send(this.content);
			} catch (IOException ioe) {
				if (tc.isDebugEnabled()) Tr.debug(tc, "IO Exception on send to consumer " + 
						this.toname + ": ", ioe);
			}
		}
		
	}

	/** 
	 * Makes sure a consumer identifier set exists for the subject and adds
	 * the known members whose ALNP marks them as consumers of it.
	 */
	private void initializeConsumerMapForSubject(String subject) {
		Set<ConsumerIdentifier> dcis = this.subjectsToDataConsumerIdentifiers.get(subject);
		
		if (dcis == null) {
			dcis = new HashSet<ConsumerIdentifier>();
			subjectsToDataConsumerIdentifiers.put(subject, dcis);
		}
			
		// go through the nodes in the membership manager and find nodes 
		// that consume this subject.
		for (Object o : this.peer.memberMgr.members.entrySet()) {
			if (! (o instanceof Node)) {
				continue;
			}
			Node n = (Node)o;
			AppLevelNodeProperty alnp = n.getNodeProperty();
			if (! (alnp instanceof P2PShimNodeProperty)) {
				continue;
			}
			P2PShimNodeProperty p2palnp = (P2PShimNodeProperty)alnp;
			Properties props = p2palnp.getProperties();
			
			// The "" default means a member without the key never matches "1".
			if (SonDataConsumerService.interestFlag.equals(props.getProperty(subject, ""))) {
				dcis.add(new SonConsumerIdentifier(p2palnp.getMemberName(), n.ip, n.tcpPort));
			}
			
		}
	}
	
	
	private void sendNewcomerAnnouncements(ConsumerIdentifier cId,
			Properties oldAlnprops, Properties newAlnprops) {
		if (tc.isEntryEnabled()) Tr.entry(tc, "sendNewcomerAnnouncements(" + cId + ")");
		
		// Only subjects that have announcement listeners are checked, so changes to other subjects
		// are ignored. A change from anything else to "1" is announced as a new consumer. A change
		// from "1" to anything else removes the identifier, and nothing is announced for that.
		for (String subject : this.subjectsToConsumerAnnouncementConsumers.keySet()) {
			if (SonDataConsumerService.interestFlag.equals(newAlnprops.getProperty(subject, ""))) {
				// cId consumes subject
				if (! SonDataConsumerService.interestFlag.equals(oldAlnprops.getProperty(subject, ""))) {
					// subject not in old alnp.
					if (tc.isDebugEnabled()) Tr.debug(tc, cId + " is a new consumer of " + subject);
				
					this.foundNewConsumer(cId, subject);
				}
			} else if (SonDataConsumerService.interestFlag.equals(oldAlnprops.getProperty(subject, ""))) {
				// cId was -- but isn't - a consumer of subject
				if (tc.isDebugEnabled()) Tr.debug(tc, cId + " is no longer a consumer of " + subject);
				
				this.lostOldConsumer(cId, subject);
			}
		}
	}

	private void foundNewConsumer(ConsumerIdentifier cId, String subject) {
		Set<ConsumerIdentifier> dcis = this.subjectsToDataConsumerIdentifiers.get(subject);
		if (dcis == null) {
			dcis = new HashSet<ConsumerIdentifier>();
			this.subjectsToDataConsumerIdentifiers.put(subject, dcis);
		}
		dcis.add(cId);
		
		Set<ConsumerAnnouncementConsumer> consumers = this.subjectsToConsumerAnnouncementConsumers.get(subject);
		// consumers is non-null for the callers shown here, because they pass only keys taken from
		// subjectsToConsumerAnnouncementConsumers.
		for (ConsumerAnnouncementConsumer consumer : consumers) {
			consumer.consumeNewConsumerAnnouncement(subject, cId);
		}
	}
	
	/**
	 * The identifier is removed from the tracked set only. Announcement listeners are not told.
	 */
	private void lostOldConsumer(ConsumerIdentifier cId, String subject) {
		Set<ConsumerIdentifier> dcis = this.subjectsToDataConsumerIdentifiers.get(subject);
		if (dcis != null) {
			dcis.remove(cId);
		}
	}
	
	// AppLevelNodePropertyChangeListener
	
	public void AppLevelNodePropertyChange(byte[] ip, int tcpPort, AppLevelNodeProperty oldAlnp,
			AppLevelNodeProperty newAlnp) {
		if (! (oldAlnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Type of oldAlnp is " + oldAlnp.getClass().getName());
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {oldAlnp.getClass().getName()});
			
			return;
		}
		if (! (newAlnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Type of newAlnp is " + newAlnp.getClass().getName());
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {newAlnp.getClass().getName()});
			
			return;
		}
		
		Properties oldAlnprops = ((P2PShimNodeProperty)oldAlnp).getProperties();
		Properties newAlnprops = ((P2PShimNodeProperty)newAlnp).getProperties();
		// The member name is taken from the old property, together with the ip and port of the
		// change.
		String memberName = ((P2PShimNodeProperty)oldAlnp).getMemberName();
		
		ConsumerIdentifier cId = new SonConsumerIdentifier(memberName, ip, tcpPort);
		this.sendNewcomerAnnouncements(cId, oldAlnprops, newAlnprops);
	}

	// MembershipMonitor

	public boolean onAddNode(Node n) {
		AppLevelNodeProperty alnp = n.getNodeProperty();
		if (! (alnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Type of alnp is " + alnp.getClass().getName());
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {alnp.getClass().getName()});
			
			// Every path returns true, including when the property type is unexpected.
			return true;
		}
		P2PShimNodeProperty p2pAlnp = (P2PShimNodeProperty)alnp;
		ConsumerIdentifier cId = new SonConsumerIdentifier(p2pAlnp.getMemberName(), n.ip, n.tcpPort);

		Properties props = p2pAlnp.getProperties();
		
		// A newly added node is announced for every listened-to subject its ALNP marks with "1".
		// There is no old state to compare against.
		for (String subject : this.subjectsToConsumerAnnouncementConsumers.keySet()) {
			if (SonDataConsumerService.interestFlag.equals(props.getProperty(subject, ""))) {
				// cId consumes subject
				if (tc.isDebugEnabled()) Tr.debug(tc, cId + " is a (new) consumer of " + subject);
			
				this.foundNewConsumer(cId, subject);
			}
		}
		
		return true;
	}

	public boolean onRemoveNode(Node n) {
		AppLevelNodeProperty alnp = n.getNodeProperty();
		if (! (alnp instanceof P2PShimNodeProperty)) {
			if (tc.isDebugEnabled()) Tr.debug(tc, "Type of alnp is " + alnp.getClass().getName());
			if (tc.isWarningEnabled()) Tr.warning(tc, "P2P_WThrow", new Object[] {alnp.getClass().getName()});
			
			return true;
		}
		P2PShimNodeProperty p2pAlnp = (P2PShimNodeProperty)alnp;
		ConsumerIdentifier cId = new SonConsumerIdentifier(p2pAlnp.getMemberName(), n.ip, n.tcpPort);

		// Only subjects with announcement listeners are cleaned. An identifier added for a subject
		// without listeners, for example through sendToAllConsumers, stays in its set after the
		// node leaves.
		Set<String> subjects = this.subjectsToConsumerAnnouncementConsumers.keySet();
		
		if (tc.isDebugEnabled()) Tr.debug(tc, cId + " is no longer a consumer of anything.");
		for (String subject : subjects) {
			this.lostOldConsumer(cId, subject);
		}
		
		return true;
	}

}
