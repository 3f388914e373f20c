/*
 * Holds the routing details for one partition key: the key itself, a region name, an integer role,
 * a server type name and a server name. It is serializable, so it can travel with the routing key
 * objects that map keys to it.
 */
package com.ibm.agent.soliddb.catalog.impl;

import java.io.Serializable;

/**
 * @docLabel KeyInfo
 */
public class KeyInfo implements Serializable {
	Object partitionKey = null;
	String regionName = null;
	/**
	 * Defaults are always overwritten, because the only constructor assigns every field.
	 */
	int role = -1;
	String serverTypeName = null;
	String serverName = null;

	public KeyInfo(Object partitionKey, String regionName, int role, String serverTypeName, String serverName) {

		this.partitionKey = partitionKey;
		this.regionName = regionName;
		this.role = role;
		this.serverTypeName = serverTypeName;
		this.serverName = serverName;
	}

	public void setPartitionKey(Object key) {
		partitionKey = key;
	}

	/**
	 * Writes the field that getRegionName returns.
	 */
	public void setRegioName(String name) {
		regionName = name;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setServerTypeName(String name) {
		serverTypeName = name;
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public Object getPartitionKey() {
		return partitionKey;
	}

	public String getRegionName() {
		return regionName;
	}

	public int getRole() {
		return role;
	}

	public String getServerTypeName() {
		return serverTypeName;
	}

	public String getServerName() {
		return serverName;
	}
}
