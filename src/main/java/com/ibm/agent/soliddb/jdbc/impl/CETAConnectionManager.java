/*
 * Resolves a logical connection request to one solidDB server listed in a region catalog, then
 * opens it through DriverManager. One manager exists per catalog address string. Building a
 * manager starts that catalog's RegionMonitor and registers the manager as a listener, so each
 * catalog update clears the set of failed servers. getConnection repeats server selection and
 * connecting up to CETADriver.reconnectRetry times. Selection picks a server by role while
 * skipping servers in a snapshot of the failed set.
 */
package com.ibm.agent.soliddb.jdbc.impl;

import com.ibm.agent.soliddb.catalog.CETACatalogException;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.catalog.impl.RegionMonitor;
import com.ibm.agent.soliddb.catalog.impl.RegionMonitorListener;
import com.ibm.agent.soliddb.jdbc.driver.CETADriver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class CETAConnectionManager implements RegionMonitorListener {
	static final int RETRY = 10;
	private static Map<String, CETAConnectionManager> instanceMap = null;
	private final RegionCatalog regionCatalog;
	private final String catalogServerAddresses;
	/**
	 * Names of servers to skip when choosing within a region; updated() may be called by the
	 * monitor, so every access synchronizes on the set itself.
	 */
	private final HashSet<String> failedServers = new HashSet<String>();
	final Object lock = new Object();
	boolean initialized = false;
	private long regionManagerVersion = 0;

	private CETAConnectionManager(String catalogServerAddresses) {
		this.catalogServerAddresses = catalogServerAddresses;
		regionCatalog = RegionCatalog.getInstance(catalogServerAddresses);
		RegionMonitor monitor = RegionMonitor.getInstance(regionCatalog);
		monitor.start();
		monitor.add(this);
	}

	/**
	 * Static and synchronized, so two threads asking for the same address get the same instance;
	 * the map key is the exact string, so different spellings of one address get separate managers
	 * and monitors.
	 */
	public static synchronized CETAConnectionManager getInstance(String catalogServerAddresses) {
		if (instanceMap == null) {
			instanceMap = new HashMap<String, CETAConnectionManager>();
			CETAConnectionManager instance = new CETAConnectionManager(catalogServerAddresses);
			instanceMap.put(catalogServerAddresses, instance);
			return instance;
		} else {
			if (instanceMap.containsKey(catalogServerAddresses) == false) {
				CETAConnectionManager instance = new CETAConnectionManager(catalogServerAddresses);
				instanceMap.put(catalogServerAddresses, instance);
				return instance;
			} else {
				return instanceMap.get(catalogServerAddresses);
			}
		}

	}

	/**
	 * Called once per retry attempt; it writes the chosen server name into info, which is the copy
	 * made in CETADriver.connect.
	 */
	private String getSolidURL(String user, String password, String region, Properties info, String role)
			throws Exception {
		initialize();

		// Clear cache for the next phase of retryLoop
		regionCatalog.reset();

		ServerInfo sinfo = null;

		// Role "server" ignores the region and the failed set: it takes the active server whose
		// name matches the server property, ignoring case, and fails if none does.
		if (CETAConstants.ROLE_SERVER.equalsIgnoreCase(role)) {
			String server = info.getProperty(CETAConstants.PROP_SERVER);
			for (ServerInfo sinfo0 : regionCatalog.getAllActiveServers()) {
				if (sinfo0.getServerName().equalsIgnoreCase(server)) {
					sinfo = sinfo0;
					break;
				}
			}
			if (sinfo == null) {
				throw new SQLException("CETA Error: No server is available", CETAConstants.SQLSTATE,
						CETAConstants.ERRORCODE);
			}
		} else {
			RegionInfo cinfo = regionCatalog.getRegion(region);
			if (cinfo == null) {
				throw new SQLException("CETA Error: unknown region : '" + region + "'", CETAConstants.SQLSTATE,
						CETAConstants.ERRORCODE);
			}
			HashSet<String> failedServerSet = getFailedServers();
			// Replica and secondary fall back to an open primary, and primary takes only an open
			// primary; any other role, including spare, any or an empty role, tries replica, then
			// secondary, then primary.
			if (CETAConstants.ROLE_REPLICA.equalsIgnoreCase(role)) {
				sinfo = cinfo.getReplicaServerInfo(failedServerSet);
				if (sinfo == null) {
					sinfo = cinfo.getPrimaryServerInfo(failedServerSet, RegionCatalog.STATUS_OPEN);
				}
			} else if (CETAConstants.ROLE_SECONDARY.equalsIgnoreCase(role)) {
				sinfo = cinfo.getSecondaryServerInfo(failedServerSet);
				if (sinfo == null) {
					sinfo = cinfo.getPrimaryServerInfo(failedServerSet, RegionCatalog.STATUS_OPEN);
				}
			} else if (CETAConstants.ROLE_PRIMARY.equalsIgnoreCase(role)) {
				sinfo = cinfo.getPrimaryServerInfo(failedServerSet, RegionCatalog.STATUS_OPEN);
			} else { // any other role
				sinfo = cinfo.getReplicaServerInfo(failedServerSet);
				if (sinfo == null) {
					sinfo = cinfo.getSecondaryServerInfo(failedServerSet, RegionCatalog.STATUS_OPEN);
					if (sinfo == null) {
						sinfo = cinfo.getPrimaryServerInfo(failedServerSet, RegionCatalog.STATUS_OPEN);
					}
				}
			}
			if (sinfo == null) {
				throw new SQLException("CETA Error: No server is available. Failed servers are " + failedServerSet,
						CETAConstants.SQLSTATE, CETAConstants.ERRORCODE);
			}
		}
		info.setProperty(CETAConstants.PROP_SERVERNAME, sinfo.getServerName());

		return "jdbc:solid://" + sinfo.getHostName() + ":" + sinfo.getPort() + "/" + user + "/" + password;
	}

	public Set<String> getRegionNameSet() throws CETACatalogException {
		return regionCatalog.getRegionNameSet();
	}

	public List<String> getRegionNameList() throws CETACatalogException {
		return regionCatalog.getRegionNameList();
	}

	public Connection getConnection(String user, String password, String region, Properties info, String role)
			throws Exception {
		Exception exp = null;
		// With the defaults of 10 attempts and 1000 ms, a server that never answers costs about 10
		// s of sleep before the last SQLException is rethrown; a reconnectRetry of 0 or less skips
		// the loop, and throwing the null exp raises NullPointerException.
		for (int i = 0; i < CETADriver.reconnectRetry; i++) {
			try {
				String solidurl = getSolidURL(user, password, region, info, role);
				return DriverManager.getConnection(solidurl, info);
			} catch (SQLException e) {
				exp = e;
				// Runs before the sleep, so anything it throws ends the retries at once;
				// exceptions other than SQLException from getSolidURL are not caught here and also
				// end them.
				CETAConnection.checkRecoverableError(e);
				Thread.sleep(CETADriver.reconnectRetryInterval);
			}
		}
		throw exp;
	}

	// --------- initialize ---------

	void initialize() throws Exception {
		// Only the first call reads the catalog version and active servers under lock; later calls
		// return without touching the catalog.
		synchronized (lock) {
			if (initialized) {
				return;
			}
			initialized = true;
			regionManagerUpdated(regionCatalog.getVersion(), regionCatalog.getAllActiveServers().size());
		}
	}

	// --------- other functions ---------

	public String getCatalogServerAddresses() {
		return this.catalogServerAddresses;
	}

	public void addFailedServer(String serverName) {
		synchronized (failedServers) {
			failedServers.add(serverName);
		}
	}

	public HashSet<String> getFailedServers() {
		synchronized (failedServers) {
			// Returns a copy, so server selection works on a stable snapshot while other threads
			// add or clear names.
			return new HashSet<String>(failedServers);
		}
	}

	public long getRegionManagerVersion() {
		return regionManagerVersion;
	}

	/**
	 * A catalog update records its version and forgets every failed server, so servers marked
	 * failed become candidates again.
	 */
	private void regionManagerUpdated(long version, int num) {
		regionManagerVersion = version;
		synchronized (failedServers) {
			failedServers.clear();
		}
	}

	@Override
	public void updated(long version, HashMap<String, ServerInfo> servers) {
		regionManagerUpdated(version, servers.size());
	}
}
