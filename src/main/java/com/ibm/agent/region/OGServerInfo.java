package com.ibm.agent.region;

import com.ibm.agent.objectcache.og.ServerInfoManager;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * ObjectGrid Container Server Information. It has all partition information,
 * region information, and server status.
 */
public class OGServerInfo implements Serializable, ServerInfo {
	/**
	 * System property read once per instance at construction. The value is null when the property
	 * is unset.
	 */
	private static final String SPARE_FOR_NODE = "ceta.sparefornode";
	private static final long serialVersionUID = -9048506169430851075L;
	private final String serverName;
	private final String hostName;
	private int port;
	/**
	 * Maps partition ID to partition key. An empty map makes isStop() true.
	 */
	private final HashMap<Integer, Object> partitions = new HashMap<Integer, Object>();

	/**
	 * -1 until updateStatus is called.
	 */
	private int status = -1;

	private RegionInfo region = null; 
	/**
	 * -1 until setRegionInfo is called.
	 */
	private int serverTypeAndServerRole = -1;

	private String spareForNode = null;
	/**
	 * constructor.
	 * 
	 * @param serverName
	 *            ObjectGrid Container Server Name
	 * @param port
	 */
	public OGServerInfo(String serverName, int port) throws Exception {
		this.serverName = serverName;
		this.hostName = ServerInfoManager.getHostName();
		this.port = port;
		spareForNode = System.getProperty(SPARE_FOR_NODE);
	}

	public String getServerName() {
		return serverName;
	}

	public String getHostName() {
		return hostName;
	}

	public int getPort() {
		return port;
	}

	/*
	 * this information overwrites the default information.
	 */
	public void setPort(int port) {
		this.port = port;
	}

	public String getSpareForNode() {
		return spareForNode;
	}

	/**
	 * retrieves the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Updates the status with the given value.
	 * 
	 * @param st
	 *            status.
	 */
	public void updateStatus(int st) {
		status = st;
	}

	public void setRegionInfo(RegionInfo regionInfo, int serverTypeAndServerRole) {
		region = regionInfo;
		this.serverTypeAndServerRole = serverTypeAndServerRole;
	}
	
	public RegionInfo getRegionInfo() {
		return region;
	}
	
	public String getRegionName() {
		if (region == null) {
			return null;
		}
		return region.getRegionName();
	}
	
	public int getServerTypeAndServerRole() {
		return serverTypeAndServerRole;
	}

	/**
	 * When the server joins into a region, this method is invoked.
	 * 
	 * @param ogPartitionID
	 *            ObjectGrid Partition ID.
	 * @param ogPartitionKey
	 *            ObjectGrid Partition Key.
	 */
	public void join(int ogPartitionID, Object ogPartitionKey) {
		partitions.put(ogPartitionID, ogPartitionKey);
	}
	
	/**
	 * Returns the key of whichever entry the HashMap iterates first. With several partitions that
	 * follows hash order, not join order. Returns null when the server has no partitions.
	 */
	public Object getOGPartitionKey() {
		Set<Integer> keys = partitions.keySet();
		Iterator<Integer> iterator = keys.iterator();
		if (iterator.hasNext()) {
			Integer id = iterator.next();
			return partitions.get(id);
		}
		return null;
	}

	/**
	 * Returns the partition IDs, not the keys.
	 */
	public Object[] getOGPartitionKeys() {
		Set<Integer> keys = partitions.keySet();
		if (keys == null) return null;
		return keys.toArray();
	}

	/**
	 * When the server leaves from a region, this method is invoked.
	 * 
	 * @param ogPartitionID
	 */
	public void disjoin(int ogPartitionID) {
		partitions.remove(ogPartitionID);
	}

	/**
	 * Returns true if the server holds no partitions.
	 * 
	 * @return true if the server has no partitions, otherwise false.
	 */
	public boolean isStop() {
		return partitions.isEmpty(); 
	}

	/**
	 * Identity is the server name alone. Host, port, status and partitions are ignored, which
	 * keeps equals and hashCode consistent.
	 */
	public int hashCode() {
		return serverName.hashCode();
	}

	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof OGServerInfo) {
			OGServerInfo info = (OGServerInfo) o;
			return serverName.equals(info.serverName);
		}
		return false;
	}

	/**
	 * Returns the live map, so a caller's changes alter this server's partitions.
	 */
	public HashMap<Integer, Object> getOGPartitions() {
		return partitions;
	}
	
	public String toString() {
		// serverName(hostname:port) status {partitions} sparefornode
		StringBuffer sb = new StringBuffer(getServerName());
		sb.append("(");
		sb.append(getHostName());
		sb.append(":");
		sb.append(getPort());
		sb.append(") ");
		sb.append(RegionManager.toStatusName(getStatus()));
		sb.append(" ");
		sb.append(getOGPartitions());
		sb.append(" ");
		if (getSpareForNode() != null) {
			sb.append(getSpareForNode());
		}
		return sb.toString();
	}

	/**
	 * Compares by name. Throws if list or a listed name is null.
	 */
	public static boolean contains(String serverName, List<OGServerInfo> list) {
		for (OGServerInfo si : list) {
			if (si.getServerName().equals(serverName)) {
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * Removes only the first entry equal by name. It returns right after the removal, so the
	 * for-each never advances over the changed list.
	 */
	public static boolean remove(OGServerInfo info, List<OGServerInfo> list) {
		for (OGServerInfo si : list) {
			if (si.equals(info)) {
				list.remove(si);
				return true;
			}
		}
		return false;
	}
}
