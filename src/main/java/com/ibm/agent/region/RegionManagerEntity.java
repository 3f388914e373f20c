/*
 * Keeps the region layout in one serializable object: a RegionInfo per configured region, the
 * joined ObjectGrid servers by name, and the server type descriptors whose spare lists hold
 * unplaced servers. join is the main write path. It strips the joining partition from every server
 * and drops stopped servers from all regions and spare lists. It then lets each region reorganize
 * and places the joiner in its existing region, its type's spare list, or a region picked by
 * assignRegion. join, updateStatus and updateStarted bump a version counter. updated pushes a
 * NotifyGridAgent to one partition key of each other server, then notifies the two boot classes.
 */
package com.ibm.agent.region;

import com.ibm.agent.config.Log;
import com.ibm.agent.objectcache.og.ServerInfoManager;
import com.ibm.agent.soliddb.PlainServerBoot;
import com.ibm.agent.soliddb.SolidDBBoot;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.AgentManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class RegionManagerEntity implements Serializable {

	/**
	 * Component tag passed to every Log call in this class.
	 */
	private static final String COMPONENT = RegionManagerEntity.class.getName();

	static private final long serialVersionUID = -8727265078992310810L;

	private final boolean regionsAutoStart;
	/**
	 * Insertion-ordered, so every loop over regions follows the constructor's order, and ties in
	 * assignRegion go to the earliest region.
	 */
	private final LinkedHashMap<String, RegionInfo> regions = new LinkedHashMap<String, RegionInfo>();
	private final ServerTypeInfo solidDBServerTypeInfo;
	/**
	 * May be null; getServerTypeInfo, join and assignRegion all check before iterating.
	 */
	private final HashMap<String, ServerTypeInfo> serverTypeInfos;
	/**
	 * Keyed by server name; join adds entries and removes those whose isStop() is true.
	 */
	private final HashMap<String, OGServerInfo> servers = new HashMap<String, OGServerInfo>();

	// ordered list of regionName (only regionName that autostart == true are
	// included)

	private final HashSet<String> regionNameSet = new HashSet<String>();
	/**
	 * Sorted alphabetically at construction, but updateStarted appends at the end, so names
	 * started later are not kept in order; regionNameSet mirrors it for membership checks.
	 */
	private final ArrayList<String> regionNameList = new ArrayList<String>();

	/**
	 * Incremented by join, updateStatus and updateStarted, so getVersion callers can tell the
	 * state changed.
	 */
	private long version = 0L;

	/**
	 * Every region gets a RegionInfo, but only autostart regions enter the name set and list; a
	 * null Boolean value would throw NullPointerException on unboxing.
	 */
	RegionManagerEntity(boolean regionsAutoStart,
			LinkedHashMap<String, Boolean> regionNameAndAutoStarts,
			ServerTypeInfo solidDBServerTypeInfo,
			HashMap<String, ServerTypeInfo> serverTypeInfos) {

		this.regionsAutoStart = regionsAutoStart;
		this.solidDBServerTypeInfo = solidDBServerTypeInfo;
		this.serverTypeInfos = serverTypeInfos;

		// Sorts names independently of map order: autostart regions "b" then "a" give
		// regionNameList [a, b].
		TreeSet<String> orderedSet = new TreeSet<String>();

		for (String regionName : regionNameAndAutoStarts.keySet()) {
			final boolean autostart = regionNameAndAutoStarts.get(regionName);

			RegionInfo cinfo = new RegionInfo(regionName, autostart,
					solidDBServerTypeInfo, serverTypeInfos);

			regions.put(regionName, cinfo);

			if (autostart) {
				regionNameSet.add(regionName);
				orderedSet.add(regionName);
			}
		}

		regionNameList.addAll(orderedSet);
	}

	boolean getRegionsAutoStart() {
		return regionsAutoStart;
	}

	Collection<RegionInfo> getRegions() {
		return regions.values();
	}

	Set<String> getRegionNameSet() {
		return regionNameSet;
	}

	List<String> getRegionNameList() {
		return regionNameList;
	}

	int getNumOfRegions() {
		return regions.size();
	}

	/**
	 * A null name is looked up as the "<universe>" region.
	 */
	synchronized RegionInfo getRegion(String regionName) {
		if (regionName == null) {
			regionName = "<universe>";
		}

		return regions.get(regionName);
	}

	ServerTypeInfo getSolidDBServerTypeInfo() {
		return solidDBServerTypeInfo;
	}

	HashMap<String, ServerTypeInfo> getServerTypeInfos() {
		return serverTypeInfos;
	}

	synchronized ServerTypeInfo getServerTypeInfo(String serverTypeName) {
		HashMap<String, ServerTypeInfo> serverTypeInfos = getServerTypeInfos();

		return serverTypeInfos == null ? null : serverTypeInfos
				.get(serverTypeName);
	}

	/**
	 * Live view of the servers map values, not a copy.
	 */
	Collection<OGServerInfo> getAllActiveServers() {
		return servers.values();
	}

	synchronized OGServerInfo getOGServerInfo(String name) {
		return servers.get(name);
	}

	/**
	 * Order matters: stopped servers must be removed and regions reorganized before the joiner is
	 * looked up or assigned, so freed slots are visible to assignRegion.
	 */
	synchronized ServerEntry join(RegionManager regionManager,
			String serverName, int ogPartitionID, Object ogPartitionKey, int port)
			throws Exception {
		version();

		// A server name with no server group is treated as the solidDB server type.
		final String sgName = regionManager
				.getServerGroupNameOfServerName(serverName);
		final ServerTypeInfo ti0;

		if (sgName == null) {
			ti0 = getSolidDBServerTypeInfo();
		} else {
			ti0 = getServerTypeInfo(regionManager
					.getServerTypeNameOfServerGroupName(sgName));
		}

		final List<OGServerInfo> spares0 = ti0.getSpareList();

		final Set<String> keys = servers.keySet();
		// Iterates over a copy of the keys because servers.remove below would otherwise break
		// iteration of the live key set.
		final ArrayList<String> list = new ArrayList<String>(keys);

		OGServerInfo stoppedServer = null;

		for (String name : list) {

			final OGServerInfo info = servers.get(name);

			// Every known server first gives up the joining partition ID, so a reused partition is
			// not held by two entries.
			info.disjoin(ogPartitionID);

			// If several servers are found stopped in one call, stoppedServer ends as the last one
			// seen; it stays null when none stopped.
			if (info.isStop()) {
				stoppedServer = info;

				for (String regionName : regions.keySet()) {

					RegionInfo ci = regions.get(regionName);
					ci.disjoin(info);
				}

				// A stopped server is purged from the solidDB spare list and from every type's
				// spare list, since the code does not record which one holds it.
				OGServerInfo.remove(info, getSolidDBServerTypeInfo()
						.getSpareList());

				if (getServerTypeInfos() != null) {
					for (ServerTypeInfo ti : getServerTypeInfos().values()) {
						OGServerInfo.remove(info, ti.getSpareList());
					}
				}
				
				System.out.println("RegionManager detected termination of ObjectGrid server " + name + ".");
				System.out.flush();

				servers.remove(name);

			}
		}

		reorganize(regionManager, stoppedServer);

		// A rejoining server name reuses its entry, so the port argument is only used for a new
		// entry.
		OGServerInfo sinfo = servers.get(serverName);

		if (sinfo == null) {
			sinfo = new OGServerInfo(serverName, port);
			servers.put(serverName, sinfo);
		}

		sinfo.join(ogPartitionID, ogPartitionKey);

		// contains returns a positive packed type/role when the server already belongs to the
		// region; the first such region wins.
		for (String regionName : regions.keySet()) {

			RegionInfo cinfo = regions.get(regionName);
			int serverTypeAndServerRole = cinfo.contains(sinfo);

			if (serverTypeAndServerRole > 0) {
				return new ServerEntry(cinfo.getRegionName(),
						serverTypeAndServerRole);

			}
		}

		// Only the spare list of this server's own type is searched; a returning spare keeps its
		// stored role.
		for (OGServerInfo si : spares0) {
			if (si.getServerName().equals(serverName)) {
				si.join(ogPartitionID, ogPartitionKey);

				int serverTypeAndServerRole = si.getServerTypeAndServerRole();

				return new ServerEntry("<spare>", serverTypeAndServerRole);
			}
		}

		RegionInfo cinfo = assignRegion(regionManager, sinfo);

		// No region needs the server: it becomes a spare of type ti0 with ROLE_SPARE packed in,
		// and no region is recorded on it.
		if (cinfo == null) {
			int serverTypeAndServerRole = RegionManager.toServerTypeAndServerRole(
					ti0.getServerType(), RegionManager.ROLE_SPARE);

			spares0.add(sinfo);

			sinfo.setRegionInfo((RegionInfo) null, serverTypeAndServerRole);

			return new ServerEntry("<spare>", serverTypeAndServerRole);

		} else {
			int serverTypeAndServerRole = cinfo.join(sinfo, regionManager);

			return new ServerEntry(cinfo.getRegionName(),
					serverTypeAndServerRole);
		}
	}

	/**
	 * A null serverTypeName searches all types; an unknown region or no server matching status
	 * gives null.
	 */
	Object getPrimaryOGPartitionKey(String region, String serverTypeName,
			int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		final OGServerInfo sinfo;

		if (serverTypeName == null) {
			sinfo = cinfo.getPrimaryOGServerInfo(status);
		} else {
			sinfo = cinfo.getPrimaryOGServerInfo(serverTypeName, status);
		}

		if (sinfo != null) {
			return sinfo.getOGPartitionKey();
		}

		return null;
	}

	Object getSecondaryOGPartitionKey(String region, String serverTypeName,
			int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		final OGServerInfo sinfo;

		if (serverTypeName == null) {
			sinfo = cinfo.getSecondaryOGServerInfo(status);
		} else {
			sinfo = cinfo.getSecondaryOGServerInfo(serverTypeName, status);
		}

		if (sinfo != null) {
			return sinfo.getOGPartitionKey();
		}

		return null;
	}

	/**
	 * failedServer is always null here; falls back from replica to secondary to primary, so a
	 * region with only a primary still yields a key.
	 */
	Object getReplicaOGPartitionKey(String region, int status) {

		final HashSet<String> failedServer = null;

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		OGServerInfo sinfo = cinfo.getReplicaOGServerInfo(failedServer, status);

		if (sinfo == null) {
			sinfo = cinfo.getSecondaryOGServerInfo(failedServer, status);
		}

		if (sinfo == null) {
			sinfo = cinfo.getPrimaryOGServerInfo(failedServer, status);
		}

		if (sinfo != null) {
			return sinfo.getOGPartitionKey();
		}

		return null;
	}

	/**
	 * Same fallback chain as above, restricted to servers of serverTypeName.
	 */
	Object getReplicaOGPartitionKey(String region, String serverTypeName,
			int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		OGServerInfo sinfo = cinfo.getReplicaOGServerInfo(serverTypeName,
				status);

		if (sinfo == null) {
			sinfo = cinfo.getSecondaryOGServerInfo(serverTypeName, status);
		}

		if (sinfo == null) {
			sinfo = cinfo.getPrimaryOGServerInfo(serverTypeName, status);
		}

		if (sinfo != null) {
			return sinfo.getOGPartitionKey();
		}

		return null;
	}

	/**
	 * These name, host and server-info getters return null when the region is unknown or has no
	 * server in that role for the status.
	 */
	String getPrimaryServerName(String region, int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		OGServerInfo sinfo = cinfo.getPrimaryOGServerInfo(status);

		if (sinfo != null) {
			return sinfo.getServerName();
		}

		return null;
	}

	String getSecondaryServerName(String region, int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		OGServerInfo sinfo = cinfo.getSecondaryOGServerInfo(status);

		if (sinfo != null) {
			return sinfo.getServerName();
		}

		return null;
	}

	String getPrimaryHostName(String region, int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		OGServerInfo sinfo = cinfo.getPrimaryOGServerInfo(status);

		if (sinfo != null) {
			return sinfo.getHostName();
		}

		return null;
	}

	String getSecondaryHostName(String region, int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		OGServerInfo sinfo = cinfo.getSecondaryOGServerInfo(status);

		if (sinfo != null) {
			return sinfo.getHostName();
		}

		return null;
	}

	OGServerInfo getPrimaryOGServerInfo(String region, int status) {

		RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		return cinfo.getPrimaryOGServerInfo(status);
	}

	OGServerInfo getSecondaryOGServerInfo(String region, int status) {

		RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		return cinfo.getSecondaryOGServerInfo(status);
	}

	OGServerInfo getReplicaOGServerInfo(String region, int status) {

		RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return null;
		}

		return cinfo.getReplicaOGServerInfo(status);
	}

	/**
	 * -1 signals an unknown region or no server in that role.
	 */
	int getPrimaryPort(String region, int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return -1;
		}

		OGServerInfo sinfo = cinfo.getPrimaryOGServerInfo(status);

		if (sinfo != null) {
			return sinfo.getPort();
		}

		return -1;
	}

	int getSecondaryPort(String region, int status) {

		final RegionInfo cinfo = regions.get(region);

		if (cinfo == null) {
			return -1;
		}

		OGServerInfo sinfo = cinfo.getSecondaryOGServerInfo(status);

		if (sinfo != null) {
			return sinfo.getPort();
		}

		return -1;
	}

	/**
	 * finds out free port
	 * 
	 */
	int getFreePort(int partitionID, ArrayList<Integer> ports, int pos)
			throws Exception {
		// Candidate is ports[pos mod size]; if a server on this host already uses it, retries
		// pos+1, throwing once pos reaches partitionID+size. With ports [7000, 7001], partitionID
		// 0 and pos 0, both taken: 7000, 7001, then pos 2 equals 0+2 and throws.
		final int candidate = ports.get(pos % ports.size());

		final Set<String> keys = servers.keySet();
		final String hostName = ServerInfoManager.getHostName();

		for (final String sn : keys) {
			final OGServerInfo si = servers.get(sn);

			// Only servers on the same host as this process count as conflicts; equal ports on
			// other hosts are ignored.
			if (!si.getHostName().equals(hostName)) {
				continue;
			}

			int p = si.getPort();

			if (p == candidate) {
				if (pos == partitionID + ports.size()) {
					throw new Exception("no free port for partitionID "
							+ partitionID);
				}

				return getFreePort(partitionID, ports, pos + 1);
			}
		}

		return candidate;
	}

	/**
	 * find out free ports
	 */
	int getFreePort(RegionManager regionManager, int partitionID, int base)
			throws Exception {
		// Candidate is base+partitionID, stepping by the partition count on conflict with no upper
		// bound. With base 7000, 4 partitions and partitionID 1, tries 7001, 7005, 7009 until one
		// is free on this host.
		final int candidate = base + partitionID;

		final Set<String> keys = servers.keySet();
		final String hostName = ServerInfoManager.getHostName();

		for (final String sn : keys) {
			final OGServerInfo si = servers.get(sn);

			if (!si.getHostName().equals(hostName)) {
				continue;
			}

			int p = si.getPort();

			if (p == candidate) {
				return getFreePort(regionManager, partitionID, base
						+ regionManager.getNumOfPartitions());
			}
		}

		return candidate;
	}

	/**
	 * The version is bumped even when the server is unknown and nothing changes.
	 */
	void updateStatus(String serverName, int status) {

		version();

		final OGServerInfo si = servers.get(serverName);

		if (si == null) {
			return;
		}

		si.updateStatus(status);
	}

	/**
	 * -1 means the server has not joined or was removed as stopped.
	 */
	int getStatus(String serverName) {
		final OGServerInfo si = servers.get(serverName);

		if (si == null) {
			return -1;
		} else {
			return si.getStatus();
		}
	}

	/**
	 * regionName must be a configured region; otherwise cinfo is null and setStarted throws
	 * NullPointerException.
	 */
	void updateStarted(String regionName, boolean started) {
		version();

		RegionInfo cinfo = regions.get(regionName);
		cinfo.setStarted(started);

		// The set guard keeps the list free of duplicates; a newly started region is appended, not
		// inserted in sorted position.
		if (started) {
			if (!regionNameSet.contains(regionName)) {
				regionNameSet.add(regionName);
				regionNameList.add(regionName);
			}
		} else {
			if (regionNameSet.contains(regionName)) {
				regionNameSet.remove(regionName);
				regionNameList.remove(regionName);
			}
		}
	}

	/**
	 * Finds out an appropriate region for the newly joining server
	 */
	private RegionInfo assignRegion(RegionManager regionManager,
			OGServerInfo sinfo) throws Exception {

		// The ceta.region system property overrides all balancing; an unconfigured name throws
		// instead of falling through.
		final String region = System.getProperty("ceta.region");

		if (region != null) {
			if (!regions.containsKey(region)) {
				throw new Exception("Invalid region name specified: " + region);
			}

			return regions.get(region);
		}

		// Typed pass: the first server type whose group has a pattern fully matching the server
		// name decides alone; because HashMap order is unspecified, which type wins when several
		// match is not fixed.
		if (getServerTypeInfos() != null) {
			for (ServerTypeInfo tinfo : getServerTypeInfos().values()) {
				String tName = tinfo.getServerTypeName();

				String sgName = regionManager
						.getServerGroupNameOfServerTypeName(tName);

				if (sgName == null) {
					continue;
				}

				HashSet<Pattern> patterns = regionManager
						.getServerGroupPatterns(sgName);

				if (patterns == null) {
					continue;
				}

				String sName = sinfo.getServerName();
				Iterator<Pattern> iter = patterns.iterator();

				boolean contains = false;

				while (iter.hasNext()) {
					Pattern pattern = iter.next();

					if (pattern.matcher(sName).matches()) {
						contains = true;
						break;
					}
				}

				if (contains) {
					int numberOfPrimaryForThisType = tinfo.getNumberOfPrimary();

					if (numberOfPrimaryForThisType > 0) {
						// Picks the region with the fewest primaries of this type still under the
						// quota; with quota 2, region A at 1 and B at 0 picks B, and ties keep the
						// earlier region because the comparison is strict.
						int minServers = Integer.MAX_VALUE;
						RegionInfo min_cinfo = null;

						for (String regionName : regions.keySet()) {

							RegionInfo cinfo = regions.get(regionName);
							int primary = cinfo
									.getNumberOfPrimaryServers(tName);

							if (primary < numberOfPrimaryForThisType) {
								if (minServers > primary) {
									minServers = primary;
									min_cinfo = cinfo;
								}
							}
						}

						if (min_cinfo != null) {
							return min_cinfo;
						}
					}

					int numberOfSecondaryForThisType = tinfo
							.getNumberOfSecondary();

					if (numberOfSecondaryForThisType > 0) {
						int minServers = Integer.MAX_VALUE;
						RegionInfo min_cinfo = null;

						for (String regionName : regions.keySet()) {
							RegionInfo cinfo = regions.get(regionName);
							int secondary = cinfo
									.getNumberOfSecondaryServers(tName);

							if (secondary < numberOfSecondaryForThisType) {
								if (minServers > secondary) {
									minServers = secondary;
									min_cinfo = cinfo;
								}
							}
						}

						if (min_cinfo != null) {
							return min_cinfo;
						}
					}

					int numberOfReplicasForThisType = tinfo.getNumberOfReplicas();

					if (numberOfReplicasForThisType > 0) {
						int minServers = Integer.MAX_VALUE;
						RegionInfo min_cinfo = null;

						for (String regionName : regions.keySet()) {

							RegionInfo cinfo = regions.get(regionName);
							int replica = cinfo.getNumberOfReplicaServers(tName);

							if (replica < numberOfReplicasForThisType) {
								if (minServers > replica) {
									minServers = replica;
									min_cinfo = cinfo;
								}
							}
						}

						if (min_cinfo != null) {
							return min_cinfo;
						}
					} 

					// A matched type whose primary, secondary and replica quotas are all full
					// makes the server a spare, without trying the untyped counts below.
					return null;
				}
			}
		}

		// Untyped pass, reached when no type pattern matched or there are no server types; fills
		// primaries first, then secondaries, then replicas.
		int numberOfPrimary = regionManager.getNumberOfPrimary();

		if (numberOfPrimary > 0) {
			int minServers = Integer.MAX_VALUE;
			RegionInfo min_cinfo = null;

			for (String regionName : regions.keySet()) {

				RegionInfo cinfo = regions.get(regionName);
				int primary = cinfo.getNumberOfPrimaryServers();

				if (primary < numberOfPrimary) {
					if (minServers > primary) {
						minServers = primary;
						min_cinfo = cinfo;
					}
				}
			}

			if (min_cinfo != null) {
				return min_cinfo;
			}
		}

		int numberOfSecondary = regionManager.getNumberOfSecondary();

		if (numberOfSecondary > 0) {
			int minServers = Integer.MAX_VALUE;
			RegionInfo min_cinfo = null;

			RegionInfo skipped_cinfo = null;

			for (String regionName : regions.keySet()) {
				RegionInfo cinfo = regions.get(regionName);
				int secondary = cinfo.getNumberOfSecondaryServers();

				// A region whose primary is on the joiner's host is held back and used only if no
				// other region has room; only the last such region is kept. With quota 2, A
				// (primary on h1, 0 secondaries) and B (primary on h2, 1), a joiner from h1 goes
				// to B.
				if (secondary < numberOfSecondary) {
					// prefer regions whose primary runs on a different host
					OGServerInfo primaryInfo = cinfo.getPrimaryOGServerInfo(RegionManager.STATUS_ANY);
					if (primaryInfo != null
							&& primaryInfo.getHostName().equals(sinfo.getHostName())) {
						skipped_cinfo = cinfo;
					} else {
						if (minServers > secondary) {
							minServers = secondary;
							min_cinfo = cinfo;
						}
					}
				}
			}

			if (min_cinfo != null) {
				return min_cinfo;
			}

			if (skipped_cinfo != null) {
				Log.info("CET99999X", COMPONENT, "assignRegion",
						new Object[] { "skipped region:"
								+ skipped_cinfo.getRegionName() + "@"
								+ sinfo.getHostName() + ", server:"
								+ sinfo.getServerName() });
				return skipped_cinfo;
			}
		}

		int numberOfReplicas = regionManager.getNumberOfReplicas();

		if (numberOfReplicas > 0) {
			int minServers = Integer.MAX_VALUE;
			RegionInfo min_cinfo = null;

			for (String regionName : regions.keySet()) {

				RegionInfo cinfo = regions.get(regionName);
				int replica = cinfo.getNumberOfReplicaServers();

				if (replica < numberOfReplicas) {
					if (minServers > replica) {
						minServers = replica;
						min_cinfo = cinfo;
					}
				}
			}

			if (min_cinfo != null) {
				return min_cinfo;
			}
		} 

		// null tells join to make the server a spare.
		return null;

	}

	long getVersion() {
		return version;
	}

	/**
	 * Retries updated0 up to 10 times with a 500 ms sleep after each failure, then rethrows the
	 * last exception; a successful attempt returns at once.
	 */
	void updated(RegionManager regionManager) throws Exception {
		Exception exp = null;

		for (int i = 0; i < 10; i++) {
			try {
				updated0(regionManager);
				return;
			} catch (Exception e) {
				Thread.sleep(500L);
				exp = e;
			}
		}

		throw exp;
	}

	private void updated0(RegionManager regionManager) throws Exception {

		final Set<String> keys = servers.keySet();

		// The calling server itself is not notified.
		final String myServerName = RegionManager.getServerName();

		regionManager.connectToEventBus();

		for (String sname : keys) {
			if (sname.equals(myServerName)) {
				continue;
			}

			final OGServerInfo sinfo = servers.get(sname);

			// A server with no recorded partition keys is skipped.
			Object[] pkeys = sinfo.getOGPartitionKeys();

			if (pkeys == null) {
				continue;
			}

			long st = System.currentTimeMillis();
			int c = 0;

			// Cycles through the server's keys round-robin (3 keys: 0, 1, 2, 0, ...) until one
			// agent call succeeds or NOTIFYAGENT_WAIT has passed since st. Each failure reconnects
			// and then sleeps 1 s before the next try.
			while (true) {

				final Object pk = pkeys[c++ % pkeys.length];

				Log.info("CET00167I", COMPONENT, "updated", pk);

				try {
					ArrayList<Object> pklist = new ArrayList<Object>();

					Session session = regionManager.eventBusObjectGrid
							.getSession();

					ObjectMap map = session.getMap("agentserver");

					AgentManager am = map.getAgentManager();

					NotifyGridAgent agent = new NotifyGridAgent(pk);
					pklist.add(pk);
					// Sending the agent with a one-key list targets only the partition that holds
					// pk.
					am.callMapAgent(agent, pklist);
					break;
				} catch (Exception e) {
					Log.warning("CET00044W", COMPONENT, "updated", pk,
							Integer.valueOf(c));
					e.printStackTrace();

					regionManager.connectToEventBus();

					long now = System.currentTimeMillis();

					if (now - st > RegionManager.NOTIFYAGENT_WAIT) { // 3 minutes
						Log.error("CET00044E", COMPONENT, "updated", pk);
						break;
					}

					Thread.sleep(1000);
				}
			}
		}

		// Reached after every server was notified or timed out, so the boot classes always hear of
		// the update.
		SolidDBBoot.updatedRegionManager();
		PlainServerBoot.updatedRegionManager();
	}

	/**
	 * reorganize region
	 */
	private void reorganize(RegionManager regionManager,
			OGServerInfo stoppedServer) throws Exception {
		// Every region reorganizes in map order, even when no server stopped and stoppedServer is
		// null.
		for (String regionName : regions.keySet()) {

			RegionInfo cinfo = regions.get(regionName);
			cinfo.reorganize(regionManager, stoppedServer);
		}
	}

	private void version() {
		version++;
	}
}
