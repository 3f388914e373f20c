/*
 * Holds the settings one partition needs to run a solidDB or companion server: region and role,
 * data source access, init and removal commands, partition identity, peer server address, the
 * ObjectGrid and the solidDB directory. readyForOpenServices in SolidDBTransactionCallback fills
 * it through the setters before handing it to the boot code. The data source getters look up
 * values in the pool under the stored name, so both must be set before getUrl, getUser,
 * getPassword or getPeerUrl are called. setPeerInformation fills the peer fields from the region's
 * registered servers, and they drive getPeerUrl and getPeerNetworkName.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.impl.ConnectionLock;
import com.ibm.agent.manager.DataSourcePool;
import com.ibm.agent.region.OGServerInfo;
import com.ibm.agent.region.RegionManager;
import com.ibm.websphere.objectgrid.ObjectGrid;

public class SolidDBResource {

	private String regionName;
	private String serverTypeName;
	/**
	 * Packs server type and role into one int, and RegionManager.toServerRole extracts the role
	 * from it.
	 */
	private int serverTypeAndServerRole;

	// for DataSource
	private DataSourcePool dsPool;
	private String dsName;
	private ConnectionLock conLock;

	private String initServerCommand;
	private String initDBCommand;
	private String removeDBFile;

	private int partitionID;
	private Object partitionKey;
	private int port;

	private String peerServerName;
	private String peerHostName;
	private int peerPort;

	// objectgrid
	private ObjectGrid og;
	private String solidDBDir;

	public SolidDBResource() {
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setServerTypeName(String name) {
		serverTypeName = name;
	}

	public String getMasterName() {
		// Region east gives east-MASTER, and without a region the name is plain MASTER.
		String masterName = null;
		if (regionName != null) {
			masterName = regionName + "-MASTER";
		} else {
			masterName = "MASTER";
		}
		return masterName;
	}

	public void setServerTypeAndServerRole(int serverTypeAndServerRole) {
		this.serverTypeAndServerRole = serverTypeAndServerRole;
	}

	public int getServerTypeAndServerRole() {
		return serverTypeAndServerRole;
	}

	// --------------------------------------------------------------------
	// for DataSource
	// --------------------------------------------------------------------

	public String getUrl() {
		// Looks up the URL for dsName in the pool, so a null pool throws NullPointerException.
		return dsPool.getUrl(dsName);
	}

	public String getUser() {
		return dsPool.getUser(dsName);
	}

	public String getPassword() {
		return dsPool.getPassword(dsName);
	}

	public void setDataSourcePool(DataSourcePool dsPool) {
		this.dsPool = dsPool;
	}

	public DataSourcePool getDataSourcePool() {
		return dsPool;
	}

	public void setDataSourceName(String dsName) {
		this.dsName = dsName;
	}

	public String getDataSourceName() {
		return dsName;
	}

	public void setConnectionLock(ConnectionLock conLock) {
		this.conLock = conLock;
	}

	public ConnectionLock getConnectionLock() {
		return conLock;
	}

	// --------------------------------------------------------------------
	// for commands
	// --------------------------------------------------------------------

	public void setInitializeCommand(String initServerCommand,
									 String initDBCommand) {
		this.initServerCommand = initServerCommand;
		this.initDBCommand = initDBCommand;
	}

	public String getInitServerCommand() {
		return initServerCommand;
	}

	public String getInitDBCommand() {
		return initDBCommand;
	}

	public void setRemoveDBFile(String removeDBFile) {
		this.removeDBFile = removeDBFile;
	}

	public String getRemoveDBFile() {
		return removeDBFile;
	}


	// --------------------------------------------------------------------
	// for partition
	// --------------------------------------------------------------------

	public void setPartitionID(int partitionID) {
		this.partitionID = partitionID;
	}

	public int getPartitionID() {
		return partitionID;
	}

	public void setPartitionKey(Object partitionKey) {
		this.partitionKey = partitionKey;
	}

	public Object getPartitionKey() {
		return partitionKey;
	}

	public void setPeerPort(int peerPort) {
		this.peerPort = peerPort;
	}

	public int getPeerPort() {
		return peerPort;
	}

	public int getPort() {
		// Returns the process-wide port kept by SolidDBTransactionCallback, which is -1 until one
		// is set.
		return SolidDBTransactionCallback.getSolidDBPort();
	}

	public void setPeerServerName(String peerServerName) {
		this.peerServerName = peerServerName;
	}

	public String getPeerServerName() {
		return peerServerName;
	}

	public void setPeerHostName(String peerHostName) {
		this.peerHostName = peerHostName;
	}

	public String getPeerHostName() {
		return peerHostName;
	}

	public void setPeerInformation(String regionName,
								   int serverTypeAndServerRole) throws Exception {
		// Whatever the server type, the primary role takes the secondary as its peer, and the
		// secondary and replica roles take the primary. Any other role, or no server found,
		// clears the peer fields and sets peerPort to -1.
		OGServerInfo sinfo = null;
		int serverRole = RegionManager.toServerRole(serverTypeAndServerRole);
		if (serverRole == RegionManager.ROLE_PRIMARY) {
			sinfo = RegionManager.getInstance()
					.getSecondaryOGServerInfo(regionName, RegionManager.STATUS_ANY);
		} else if (serverRole == RegionManager.ROLE_SECONDARY) {
			sinfo = RegionManager.getInstance()
					.getPrimaryOGServerInfo(regionName, RegionManager.STATUS_ANY);
		} else if (serverRole == RegionManager.ROLE_REPLICA) {
			sinfo = RegionManager.getInstance()
					.getPrimaryOGServerInfo(regionName, RegionManager.STATUS_ANY);
		}
		// A peerPort of -1 marks a missing peer, but the URL and network-name getters test
		// peerHostName instead.
		if (sinfo != null) {
			peerHostName = sinfo.getHostName();
			peerServerName = sinfo.getServerName();
			peerPort = sinfo.getPort();
		} else {
			peerHostName = null;
			peerServerName = null;
			peerPort = -1;
		}
	}

	public String getPeerUrl() {
		String url = null;
		if (peerHostName != null) {
			return "jdbc:solid://" + peerHostName + ":" + peerPort + "/" + getUser() + "/" + getPassword();
		}
		return url;
	}

	public String getPeerNetworkName() {
		String networkName = null;
		if (peerHostName != null) {
			// Same tcp host port form that connectToReplica builds, for example tcp h1 2315.
			networkName = "tcp " + peerHostName + " " + peerPort;
		}
		return networkName;
	}

	// for ObjectGrid
	public void setObjectGrid(ObjectGrid og) {
		this.og = og;
	}

	public ObjectGrid getObjectGrid() {
		return og;
	}

	// for solidDB directory
	public void setSolidDBDir(String dir) {
		this.solidDBDir = dir;
	}

	public String getSolidDBDir() {
		return solidDBDir;
	}
}
