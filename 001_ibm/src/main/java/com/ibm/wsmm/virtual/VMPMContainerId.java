/*
 * Holds a serializable container identity (id, display name, VM flag), with equality and hashing
 * based on the id alone, so instances work as hash-map keys.
 */
package com.ibm.wsmm.virtual;

import java.io.Serializable;

//Simple container id to hold info about all the containers (VMs)
public class VMPMContainerId implements Serializable {

	private static final long serialVersionUID = 1L;

	// is this container a VM or not.
	private boolean fVM = false;

	private String fId = null;
	private String fDisplayName = null;

	public VMPMContainerId(String aId, String aDisplayName, boolean aVM) {
		fId = aId;
		fDisplayName = aDisplayName;
		fVM = aVM;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public String getId() {
		return fId;
	}

	public boolean isVM() {
		return fVM;
	}

	/**
	 * Example: id "vm1" with display name "Web" gives "vm1(Web)".
	 */
	public String toString() {
		return new StringBuilder().append(fId).append("(").append(fDisplayName)
				.append(")").toString();
	}

	/**
	 * Display name and VM flag are ignored, so ids differing only there are equal; two null ids
	 * are equal.
	 */
	public boolean equals(Object aOther) {
		if (aOther instanceof VMPMContainerId) {
			String otherId = ((VMPMContainerId) aOther).fId;
			return fId == null ? otherId == null : fId.equals(otherId);
		}
		return false;
	}

	public int hashCode() {
		return fId == null ? 0 : fId.hashCode();
	}

}
