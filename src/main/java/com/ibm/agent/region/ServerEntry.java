/*
 * Result of a join: the assigned region name, or "<spare>", paired with the packed server type and
 * role value.
 */
package com.ibm.agent.region;

public class ServerEntry {
	private final String regionName;
	private final int serverTypeAndServerRole;

	ServerEntry(String regionName, int serverTypeAndServerRole) {
		this.regionName = regionName;
		this.serverTypeAndServerRole = serverTypeAndServerRole;
	}

	public String getRegionName() {
		return regionName;
	}

	public int getServerTypeAndServerRole() {
		return serverTypeAndServerRole;
	}
}
