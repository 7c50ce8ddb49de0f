/*
 * Identifies a consuming process by name, IP bytes and TCP port as a value whose equals and
 * hashCode agree, so it can key hash maps.
 */
package com.ibm.ws.p2p.DataConsumption;

import com.ibm.son.util.SonInetAddress;

import java.util.Arrays;

/**
 * A consuming process as SonDataConsumerService knows it: its name and its
 * peer's address. Equal when all three are.
 */
public class SonConsumerIdentifier implements ConsumerIdentifier {

	private final String processName;

	private final byte[] ipBytes;

	private final int tcpPort;

	public SonConsumerIdentifier(String processName, byte[] ip, int tcpPort) {
		this.processName = processName;
		// The array is kept as passed, so later changes to its bytes change equality and hash.
		this.ipBytes = ip;
		this.tcpPort = tcpPort;
	}

	public String getProcessName() {
		return processName;
	}

	public byte[] getIpBytes() {
		return ipBytes;
	}

	public int getTcpPort() {
		return tcpPort;
	}

	public boolean equals(Object o) {
		if (!(o instanceof SonConsumerIdentifier)) {
			return false;
		}
		SonConsumerIdentifier other = (SonConsumerIdentifier) o;
		// IP bytes compare by content; null or another type gives false.
		return processName.equals(other.processName)
				&& Arrays.equals(ipBytes, other.ipBytes)
				&& tcpPort == other.tcpPort;
	}

	public int hashCode() {
		return (processName.hashCode() * 31 + Arrays.hashCode(ipBytes)) * 31
				+ tcpPort;
	}

	public String toString() {
		return processName + "@" + SonInetAddress.getHostAddress(ipBytes) + ":"
				+ tcpPort;
	}
}
