/*
 * Extends the grid server info with the solidDB port, region name and packed type-and-role, so a
 * partition's solidDB endpoint can be published and printed.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.objectcache.og.ServerInfo;
import com.ibm.agent.region.RegionManager;

import java.io.Serializable;

public class SolidDBServerInfo extends ServerInfo implements Serializable {

	/**
	 * Stays -1 until a port is set.
	 */
	int solidDBPort = -1;
	String regionName;
	int serverTypeAndServerRole;

	public SolidDBServerInfo() {
	}

	public SolidDBServerInfo(int partitionID) {
		super(partitionID);
	}

	public void setSolidDBPort(int port) {
		solidDBPort = port;
	}

	public int getSolidDBPort() {
		return solidDBPort;
	}
	
	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}
	
	public String getRegionName() {
		return regionName;
	}

	public void setServerTypeAndServerRole(int serverTypeAndServerRole) {
		this.serverTypeAndServerRole = serverTypeAndServerRole;
	}

	public int getServerTypeAndServerRole() {
		return serverTypeAndServerRole;
	}

	@Override
	public String toString() {
		// Prints, for example, ServerInfo: ogPartitionID=3 ogServer=s1 region=east role=<role
		// name> solidDB=host1:1964. The ogServer part is left out when no primary server name is
		// set.
		StringBuffer sb = new StringBuffer("ServerInfo: ogPartitionID=");
		sb.append(partitionID);
		if (primaryServerName != null) {
			sb.append(" ogServer=");
			sb.append(primaryServerName);
		}
		sb.append(" region=");
		sb.append(regionName);
		sb.append(" role=");
		sb.append(RegionManager.toServerRoleNameFromTypeAndRole(serverTypeAndServerRole));
		sb.append(" solidDB=");
		sb.append(primaryHostname);
		sb.append(":");
		sb.append(solidDBPort);
		return sb.toString();
	}
}
