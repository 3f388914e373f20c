/*
 * Describes one server type: its name, numeric type, group reference and extension references,
 * which are fixed at construction, plus primary, secondary, replica and spare counts and a
 * diskless flag, which are set afterwards. Spare servers are not held here. They live in a
 * ServerTypeInfoEntity that the constructor creates, and the spare-list, spare-count and dump
 * methods delegate to it.
 */
package com.ibm.agent.region;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ServerTypeInfo implements Serializable {
	private static final long serialVersionUID = 990520140947034366L;

	private final String serverTypeName;
	private final int serverType;
	private final String serverGroupRef;
	private int numberOfPrimary = 0;
	private int numberOfSecondary = 0;
	/**
	 * Replicas and spares start at -1 while primary and secondary start at 0, so an unset replica
	 * or spare count differs from an explicit zero.
	 */
	private int numberOfReplicas = -1;
	private int numberOfSpares = -1;
	private final ArrayList<String> extensionRefs;

	private final ServerTypeInfoEntity typeInfoEntity;
	private boolean diskless = false;

	public ServerTypeInfo(String serverTypeName, int serverType,
			String serverGroupRef, ArrayList<String> extensionRefs) {
		this.serverTypeName = serverTypeName;
		this.serverType = serverType;
		this.serverGroupRef = serverGroupRef;
		// The caller's list is stored as given, not copied, and getExtensionRefs returns this same
		// instance.
		this.extensionRefs = extensionRefs;
		// The entity gets a back-reference so its dump can print this type's name.
		this.typeInfoEntity = new ServerTypeInfoEntity(this);
	}

	public void setNumberOfPrimary(int numberOfPrimary) {
		this.numberOfPrimary = numberOfPrimary;
	}

	public void setNumberOfSecondary(int numberOfSecondary) {
		this.numberOfSecondary = numberOfSecondary;
	}

	public void setNumberOfReplicas(int numberOfReplicas) {
		this.numberOfReplicas = numberOfReplicas;
	}

	public void setNumberOfSpares(int numberOfSpares) {
		this.numberOfSpares = numberOfSpares;
	}

	public void setDiskless(boolean diskless) {
		this.diskless = diskless;
	}

	public boolean getDiskless() {
		return this.diskless;
	}

	public String getServerTypeName() {
		return this.serverTypeName;
	}

	public String getServerGroupRef() {
		return this.serverGroupRef;
	}

	public ArrayList<String> getExtensionRefs() {
		return this.extensionRefs;
	}

	public int getServerType() {
		return this.serverType;
	}

	public int getNumberOfPrimary() {
		return this.numberOfPrimary;
	}

	public int getNumberOfSecondary() {
		return this.numberOfSecondary;
	}

	public int getNumberOfReplicas() {
		return this.numberOfReplicas;
	}

	public int getNumberOfSpares() {
		return this.numberOfSpares;
	}

	@Override
	public String toString() {
		return "TypeInfo[" + getServerTypeName() + "]: serverType="
				+ getServerType() + ", spareList=" + getSpareList();
	}

	/**
	 * Returns the entity's own list, so adding or removing servers through it changes this type's
	 * spare set and count.
	 */
	public List<OGServerInfo> getSpareList() {
		return this.typeInfoEntity.getSpareList();
	}

	/**
	 * Locks this object and then the entity before reading the size.
	 */
	public synchronized int getNumberOfSpareServers() {
		return this.typeInfoEntity.getNumberOfSpareServers();
	}

	public void dump() {
		this.typeInfoEntity.dump();
	}
}
