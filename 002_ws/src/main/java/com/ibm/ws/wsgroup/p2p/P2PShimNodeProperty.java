package com.ibm.ws.wsgroup.p2p;

import com.ibm.son.mesh.AppLevelNodeProperty;

import java.util.Properties;

/**
 * The node property a process attaches to its SON peer: its member name, its
 * properties and whether it takes part in ODC.
 */
public class P2PShimNodeProperty implements AppLevelNodeProperty {

	private static final long serialVersionUID = 1L;

	private final String memberName;

	private final Properties properties;

	private final boolean inOdc;

	public P2PShimNodeProperty(String memberName, Properties properties,
			boolean inOdc) {
		this.memberName = memberName;
		this.properties = properties;
		this.inOdc = inOdc;
	}

	public String getMemberName() {
		return memberName;
	}

	/** The live properties; edit them, then broadcast this node property. */
	public Properties getProperties() {
		return properties;
	}

	public boolean inOdc() {
		return inOdc;
	}

	public String toString() {
		return memberName + properties + (inOdc ? "" : " (not in ODC)");
	}
}
