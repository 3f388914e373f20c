/*
 * Stores and reads per-partition ServerInfo records in the "serverinfo" map of a client-side
 * object grid reached through a catalog server. Each read or write that has a catalog server calls
 * connect first, which sets up the shared grid manager and cluster context once under lockObject
 * and then refreshes the static objectGrid. Writes run in a transaction that keeps whichever
 * record shouldOverwrite prefers and retry on transaction failures. Reads return null when the
 * catalog server or map is missing. The local host name can also be resolved, optionally limited
 * to a subnet.
 */
package com.ibm.agent.objectcache.og;

import com.ibm.agent.config.Log;
import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.PartitionManager;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TransactionException;
import com.ibm.websphere.objectgrid.UndefinedMapException;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * Stores and reads the server information of each partition in the object grid.
 * 
 */
public class ServerInfoManager {

	private static final String COMPONENT = ServerInfoManager.class.getName();

	/**
	 * The max retry for storing the server info. The max retry can be set using
	 * system property "ServerInfoManager.MaxRetry". 5 is used if this value is
	 * not set.
	 */
	private static final int _MAX_RETRY;
	/**
	 * Read once in the static block, so a non-numeric value makes class initialization fail.
	 */
	private static final String MAX_RETRY = "ServerInfoManager.MaxRetry";
    private static final String SYSTEM_PROP_SERVER_NAME = "ceta.server";
    private static final String serverName;
	private static final String SERVERINFO = "serverinfo";

	private static String subnetName = null;
	private static ObjectGridManager objectGridManager = null;
	private static ObjectGrid objectGrid = null;
	private static ClientClusterContext clientClusterContext = null;
	static private final Object lockObject = new Object();
	/**
	 * Stays -1 until getAllServerInfo learns the count, and is then reused by every later call.
	 */
	static private int numOfPartitions = -1;
	/**
	 * Cached only when a subnet match is found; the path without a subnet looks the name up on
	 * every call.
	 */
	static private String hostName = null;

	static {
		String s = System.getProperty(MAX_RETRY, "5");
		_MAX_RETRY = Integer.parseInt(s);
        
        serverName = System.getProperty(SYSTEM_PROP_SERVER_NAME);
	}

	public static int getNumOfPartitions() {
		return numOfPartitions;
	}

	public static void setSubnetName(String name) {
		subnetName = name;
	}

	/**
	 * Store the server information in the object grid.
	 * 
	 * @param si
	 *            the server info
	 * @throws Exception
	 */
	static public void storeServerInfo(ServerInfo si) throws Exception {

		// Without a catalog server there is no grid to connect to, so the record is only logged
		// and dropped.
		if (si.getCatalogServer() == null) {
			Log.info(si.getPartitionID(), "CET00107I", COMPONENT,
					"storeServerInfo");
			return;
		}

		int retry = 0;
		while (true) {
			try {
				Session session = null;
				try {
					connect(si.getCatalogServer());
					session = objectGrid.getSession();
					session.begin();
					ObjectMap map = session.getMap(SERVERINFO);
					// The stored record is read inside the open transaction, so the comparison and
					// the insert or update that follows are committed together.
					ServerInfo currentSi = (ServerInfo) map
							.getForUpdate(si.getKey());
					if (currentSi == null) {
						map.insert(si.getKey(), si);
					} else if (si.shouldOverwrite(currentSi)) {
						map.update(si.getKey(), si);
					}
				} catch (UndefinedMapException e) {
					// IGNORE
					Log.info(si.getPartitionID(), "CET00108I", COMPONENT,
							"storeServerInfo", SERVERINFO);
					return;
				} finally {
					if (session != null) {
						// Commit runs in finally, so it also runs after the undefined-map return,
						// and a TransactionException thrown by the commit reaches the retry
						// handler.
						session.commit();
					}
				}
				Log.info(si.getPartitionID(), "CET00109I", COMPONENT,
						"storeServerInfo", si);
				return;
			} catch (TransactionException e) {
				// With the default of 5, a call makes up to six attempts with one-second pauses
				// before the exception is rethrown.
				if (retry == _MAX_RETRY) {
					throw e;
				}
				Thread.sleep(1000);
				++retry;
				Log.info(si.getPartitionID(), "CET00110I", COMPONENT,
						"storeServerInfo", retry);
			}
		}
	}

	/**
	 * Returns null when the catalog server is null, the map is undefined, no record exists, or any
	 * exception occurs; only the last case is logged.
	 */
	static public ServerInfo getServerInfo(int partitionID, String catalogServer) {
		try {
			if (catalogServer == null) {
				return null;
			}
			Session session = null;
			try {
				connect(catalogServer);
				session = objectGrid.getSession();
				ObjectMap map = session.getMap(SERVERINFO);
				Object key = ServerInfo.getKey(partitionID);
				return (ServerInfo) map.get(key);
			} catch (UndefinedMapException e) {

			}
			return null;
		} catch (Exception e) {
			Log.info(partitionID, "CET00111I", COMPONENT, "getServerInfo");
			return null;
		}
	}

	static public String getServerName() {
		return serverName;
	}
	
	static public String getHostName() throws Exception {

		synchronized (lockObject) {
			if (hostName != null) {
				return hostName;
			}
			if (subnetName == null) {
				return InetAddress.getLocalHost().getCanonicalHostName();
			}

			// loop over all the network interfaces to try to find
			// one in the subnet
			Enumeration<NetworkInterface> e = NetworkInterface
					.getNetworkInterfaces();
			while (e.hasMoreElements()) {
				NetworkInterface ni = e.nextElement();
				Enumeration<InetAddress> addrs = ni.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					String h = addr.getCanonicalHostName();
					int index = h.indexOf(subnetName);
					// Takes the first address whose canonical name contains the subnet text after
					// its first character, e.g. subnet "lab" matches "host1.lab".
					if (index > 0) {
						hostName = h;
						return h;
					}
				}
			}

			// Reached only after every address of every interface has been checked without a
			// match.
			throw new UnknownHostException(
					"failed to get a local host name. subnet is:" + subnetName);
		}

	}

	static public List<ServerInfo> getAllServerInfo(String catalogServer)
			throws Exception {
		Session session = null;
		try {
			if (catalogServer == null) {
				return null;
			}

			// The partition count comes from the partition manager of the "agentserver" map in
			// grid "Ionian", fetched only while the count is still unknown.
			if (numOfPartitions == -1) {
				// make sure the grid manager and cluster context exist
				connect(catalogServer);
				ObjectGrid og = objectGridManager.getObjectGrid(
						clientClusterContext, "Ionian");

				BackingMap bmap = og.getMap("agentserver");
				if (bmap == null) {
					return null;
				}
				PartitionManager pm = bmap.getPartitionManager();
				numOfPartitions = pm.getNumOfPartitions();

				if (numOfPartitions == -1) {
					return null;
				}
			}

			connect(catalogServer);
			ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(
					numOfPartitions);
			session = objectGrid.getSession();
			// Keys run from ServerInfo#0 to one below the count, and missing partitions are
			// skipped, so the list can be shorter than numOfPartitions.
			for (int i = 0; i < numOfPartitions; ++i) {
				ObjectMap m = session.getMap(SERVERINFO);
				ServerInfo si = (ServerInfo) m.get(ServerInfo.getKey(i));
				if (si != null) {
					list.add(si);
				}
			}

			return list;
		} catch (UndefinedMapException e) {
			return null;
		}
	}

	static void connect(String catalogServer) throws Exception {
		synchronized (lockObject) {
			if (objectGridManager == null) {
				ObjectGridManager ogm = ObjectGridManagerFactory
						.getObjectGridManager();
				clientClusterContext = ogm.connect(catalogServer,
						null, null);
				objectGridManager = ogm;
			}
			// Once the manager exists, later catalog-server arguments are ignored, but the grid
			// named after ServerInfo is fetched again on each call.
			objectGrid = objectGridManager.getObjectGrid(clientClusterContext,
					ServerInfo.class.getSimpleName());
		}
	}
}
