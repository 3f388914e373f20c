package com.ibm.agent;

/**
 * Instances are compared by identity, as forward does with !=. The package-private constructor
 * keeps the set fixed.
 */
public class CommunicationType {
	public static final CommunicationType ONEWAY = new CommunicationType("oneway");
	public static final CommunicationType MULTICAST = new CommunicationType("multicast");
	public static final CommunicationType REQUESTREPLY = new CommunicationType("requestreply");
	String type;
	
	CommunicationType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return type;
	}
}
