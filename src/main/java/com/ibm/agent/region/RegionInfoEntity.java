/*
 * Tracks which servers hold the primary, secondary and replica roles in one region for one server
 * type, and hands out role codes as servers join, leave or stop. join takes its role from the
 * "ceta.role" system property, or else fills the first role whose configured count from
 * RegionManager is larger than its current list. reorganize refills missing roles by promoting the
 * first secondary or by taking servers from the server type's spare list, and the two spare
 * pickers remove the server they choose from that list. Role codes come from
 * RegionManager.toServerTypeAndServerRole, and -1 means no role.
 */
package com.ibm.agent.region;

import com.ibm.agent.config.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class RegionInfoEntity implements Serializable {
	private final static String COMPONENT = RegionInfoEntity.class.getName();
	private static final long serialVersionUID = -2690380957445096376L;
	private final RegionInfo regionInfo;
	/**
	 * Order matters here: element 0 is treated as the first primary when the host of a new
	 * secondary is checked, and reorganize appends promoted servers at the end.
	 */
	private final ArrayList<OGServerInfo> primaryList = new ArrayList<OGServerInfo>();
	private final ArrayList<OGServerInfo> secondaryList = new ArrayList<OGServerInfo>();
	private final ArrayList<OGServerInfo> replicaList = new ArrayList<OGServerInfo>();
	private final String serverTypeName;
	private final int serverType;

	public RegionInfoEntity(RegionInfo rinfo, String serverTypeName, int serverType) {
		this.regionInfo = rinfo;
		this.serverTypeName = serverTypeName;
		this.serverType = serverType;
	}

	public RegionInfo getRegionInfo() {
		return regionInfo;
	}
	
	public String getRegionName() {
		return regionInfo.getRegionName();
	}
	
	public Collection<OGServerInfo> getPrimaryList() {
		return primaryList;
	}

	public Collection<OGServerInfo> getSecondaryList() {
		return secondaryList;
	}

	public Collection<OGServerInfo> getReplicaList() {
		return replicaList;
	}

	/**
	 * Returns the combined type-and-role code of the role the server now holds, or -1 when the
	 * property is unset and every role already has its configured number of servers.
	 */
	public synchronized int join(OGServerInfo sinfo, RegionManager regionManager) throws Exception {
		// A set property overrides the configured counts entirely, so a server can join a role
		// that is already full; any value other than the three role names throws.
		String role = System.getProperty("ceta.role");
		if (role != null) {
			if (role.equals("primary")) {
				joinForPrimary(sinfo);
				return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_PRIMARY);
			}
			if (role.equals("secondary")) {
				joinForSecondary(sinfo);
				return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_SECONDARY);
			}
			if (role.equals("replica")) {
				joinForReplica(sinfo);
				return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_REPLICA);
			}
			throw new Exception("Invalid role specified: " + role);
		}

		// Roles are filled in fixed order: primary, then secondary, then replica. For example,
		// with counts 1/1/0 and one primary already present, a new server becomes secondary; with
		// 1/1/0 and both filled, the result is -1.
		if (regionManager.getNumberOfPrimary(serverTypeName) > primaryList.size()) {
			joinForPrimary(sinfo);
			return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_PRIMARY);
		}
		if (regionManager.getNumberOfSecondary(serverTypeName) > secondaryList.size()) {
			joinForSecondary(sinfo);
			return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_SECONDARY);
		}
		if (regionManager.getNumberOfReplicas(serverTypeName) > replicaList.size()) {
			joinForReplica(sinfo);
			return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_REPLICA);
		}
		return -1;
	}

	/**
	 * Unlike the secondary and replica paths, this does not remove the server from the other
	 * lists. If an equal entry is already present, setRegionInfo is not called again.
	 */
	private void joinForPrimary(OGServerInfo serverInfo) {
		for (OGServerInfo info : primaryList) {
			if (info.equals(serverInfo))
				return;
		}
		primaryList.add(serverInfo);
		serverInfo.setRegionInfo(regionInfo, RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_PRIMARY));
	}

	private void joinForSecondary(OGServerInfo serverInfo) {
		// Removing it from the other role lists first lets a server move to this role instead of
		// holding two roles at once.
		OGServerInfo.remove(serverInfo, primaryList);
		OGServerInfo.remove(serverInfo, replicaList);
		for (OGServerInfo info : secondaryList) {
			if (info.equals(serverInfo))
				return;
		}
		secondaryList.add(serverInfo);
		serverInfo.setRegionInfo(regionInfo, RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_SECONDARY));
	}

	private void joinForReplica(OGServerInfo serverInfo) {
		OGServerInfo.remove(serverInfo, primaryList);
		OGServerInfo.remove(serverInfo, secondaryList);
		for (OGServerInfo info : replicaList) {
			if (info.equals(serverInfo) == true)
				return;
		}
		replicaList.add(serverInfo);
		serverInfo.setRegionInfo(regionInfo, RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_REPLICA));
	}

	/**
	 * Returns null on an empty list without asking the balancer. Otherwise the region's
	 * LoadBalancer picks the server, with failedServer and status passed through unchanged.
	 */
	public synchronized OGServerInfo getPrimaryOGServerInfo(Set<String> failedServer, int status) {
		final int size = primaryList.size();
		if (size == 0)
			return null;
		return LoadBalancer.getLoadBalancer(regionInfo.getRegionName()).getNextPrimary(serverType, primaryList, failedServer, status);
	}

	public synchronized OGServerInfo getSecondaryOGServerInfo(Set<String> failedServer, int status) {
		final int size = secondaryList.size();
		if (size == 0)
			return null;
		return LoadBalancer.getLoadBalancer(regionInfo.getRegionName()).getNextSecondary(serverType, secondaryList, failedServer, status);
	}
	
	public synchronized OGServerInfo getReplicaOGServerInfo(Set<String> failedServer, int status) {
		final int size = replicaList.size();
		if (size == 0)
			return null;
		// Asks the balancer up to once per replica, so a stopped replica is passed over. Returns
		// null if every pick in those tries was stopped.
		for (int i=0; i<size; i++){
			OGServerInfo info = LoadBalancer.getLoadBalancer(regionInfo.getRegionName()).getNextReplica(serverType,
				replicaList, failedServer, status);
			if (!info.isStop())
				return info;
		}
		return null;
	}

	/**
	 * Matches by server name and reports only the first role found, checking primary, then
	 * secondary, then replica.
	 */
	public synchronized int contains(String serverName) {
		if (OGServerInfo.contains(serverName, primaryList))
			return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_PRIMARY);
		if (OGServerInfo.contains(serverName, secondaryList))
			return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_SECONDARY);
		if (OGServerInfo.contains(serverName, replicaList))
			return RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_REPLICA);
		return -1;
	}
	
	/**
	 * Stops after the first list the server was removed from.
	 */
	public synchronized void disjoin(OGServerInfo sinfo) {
		if (OGServerInfo.remove(sinfo, primaryList))
			return;
		if (OGServerInfo.remove(sinfo, secondaryList))
			return;
		if (OGServerInfo.remove(sinfo, replicaList))
			return;
	}

	/**
	 * Spares must match one of the group's name patterns when this server type belongs to a server
	 * group; otherwise they must belong to no group. Either way, a spare reserved for the stopped
	 * server's host wins first, then any unreserved spare. The chosen spare is removed from the
	 * list, and the result is null when nothing qualifies.
	 */
	private OGServerInfo getSpare(RegionManager regionManager, List<OGServerInfo> spares, OGServerInfo stoppedServer) throws Exception {
		String sGroupName = regionManager.getServerGroupNameOfServerTypeName(serverTypeName);
		if (sGroupName != null) {
			HashSet<Pattern> patterns = regionManager.getServerGroupPatterns(sGroupName);
			// A group with no registered patterns yields no spare at all.
			if (patterns == null)
				return null;
			if (stoppedServer != null) {
				String stoppedServerHostName = stoppedServer.getHostName();
				for (int i=0; i<spares.size(); i++){
					OGServerInfo sinfo = spares.get(i);
					String sName = sinfo.getServerName();
					Iterator<Pattern> iter = patterns.iterator();
					while(iter.hasNext()){
						Pattern pattern = iter.next();
						if (pattern.matcher(sName).matches()) {
							if (stoppedServerHostName.equals(sinfo.getSpareForNode())) {
								// Removing by index is fine here because the method returns
								// immediately afterwards.
								spares.remove(i);
								return sinfo;
							}
						}
					}
				}
			}
			
			for (int i=0; i<spares.size(); i++){
				OGServerInfo sinfo = spares.get(i);
				// Spares reserved for a particular node are never used as general spares, only
				// through the stopped-host match above.
				if (sinfo.getSpareForNode() != null)
					continue;
				String sName = sinfo.getServerName();
				Iterator<Pattern> iter = patterns.iterator();
				while(iter.hasNext()){
					Pattern pattern = iter.next();
					if (pattern.matcher(sName).matches()) {
						spares.remove(i);
						return sinfo;
					}
				}
			}
		} else {
			if (stoppedServer != null) {
				String stoppedServerHostName = stoppedServer.getHostName();
				for (int i=0; i<spares.size(); i++) {
					OGServerInfo sinfo = spares.get(i);
					String sgName = regionManager.getServerGroupNameOfServerName(sinfo.getServerName());
					if (sgName == null) {
						if (stoppedServerHostName.equals(sinfo.getSpareForNode())) {
							spares.remove(i);
							return sinfo;
						}
					}
				}
			}
			
			for (int i=0; i<spares.size(); i++){
				OGServerInfo sinfo = spares.get(i);
				if (sinfo.getSpareForNode() != null)
					continue;
				String sgName = regionManager.getServerGroupNameOfServerName(sinfo.getServerName());
				if (sgName == null) {
					spares.remove(i);
					return sinfo;
				}
			}
		}
		return null;
	}

	/* 
	 * We should not make the first primary and a secondary on the same host. 
	 */
	private OGServerInfo getSpareConsideringPrimary(RegionManager regionManager, List<OGServerInfo> spares, OGServerInfo stoppedServer) throws Exception {
		// Follows the same selection order as getSpare, but in the general pass it avoids a spare
		// on the same host as the first primary. It only falls back to such a spare when no other
		// candidate exists.
		String sGroupName = regionManager.getServerGroupNameOfServerTypeName(serverTypeName);
		if (sGroupName != null) {
			HashSet<Pattern> patterns = regionManager.getServerGroupPatterns(sGroupName);
			if (patterns == null)
				return null;
			if (stoppedServer != null) {
				String stoppedServerHostName = stoppedServer.getHostName();
				for (int i=0; i<spares.size(); i++){
					OGServerInfo sinfo = spares.get(i);
					String sName = sinfo.getServerName();
					Iterator<Pattern> iter = patterns.iterator();
					while(iter.hasNext()){
						Pattern pattern = iter.next();
						if (pattern.matcher(sName).matches()) {
							// Host names match case-insensitively here, but the no-group branch
							// below and getSpare use case-sensitive equals.
							if (stoppedServerHostName.equalsIgnoreCase(sinfo.getSpareForNode())) {
								spares.remove(i);
								return sinfo;
							}
						}
					}
				}
			}
			
			// Keeps the last candidate that was skipped for sharing the primary's host. For
			// example, with spares a@h1 and b@h1 and the first primary on h1, both are skipped and
			// b at index 1 is returned.
			int skippedIndex = -1;
			for (int i=0; i<spares.size(); i++){
				OGServerInfo sinfo = spares.get(i);
				if (sinfo.getSpareForNode() != null)
					continue;
				String sName = sinfo.getServerName();
				Iterator<Pattern> iter = patterns.iterator();
				// With no primary, primaryHostName is null, so equals(null) is false and every
				// matching spare qualifies at once.
				String primaryHostName = primaryList.isEmpty() ? null : primaryList.get(0).getHostName();
				while(iter.hasNext()){
					Pattern pattern = iter.next();
					if (pattern.matcher(sName).matches()) {
						if (!sinfo.getHostName().equals(primaryHostName)) {
							spares.remove(i);
							return sinfo;
						} else {
							Log.info("CET99999X", COMPONENT, "getSpareConsideringPrimary", new Object[] {"skip server:" + sinfo.getServerName() + "@" + sinfo.getHostName()});
							skippedIndex = i;
						}
					}
				}
			}
			
			// The index is still valid because nothing was removed from the list while scanning.
			if (skippedIndex >= 0) {
				OGServerInfo sinfo = spares.get(skippedIndex);
				spares.remove(skippedIndex);
				return sinfo;
			}
		} else {
			if (stoppedServer != null) {
				String stoppedServerHostName = stoppedServer.getHostName();
				for (int i=0; i<spares.size(); i++) {
					OGServerInfo sinfo = spares.get(i);
					String sgName = regionManager.getServerGroupNameOfServerName(sinfo.getServerName());
					if (sgName == null) {
						if (stoppedServerHostName.equals(sinfo.getSpareForNode())) {
							spares.remove(i);
							return sinfo;
						}
					}
				}
			}
			
			int skippedIndex = -1;
			for (int i=0; i<spares.size(); i++){
				OGServerInfo sinfo = spares.get(i);
				if (sinfo.getSpareForNode() != null)
					continue;
				String sgName = regionManager.getServerGroupNameOfServerName(sinfo.getServerName());
				String primaryHostName = primaryList.isEmpty() ? null : primaryList.get(0).getHostName();
				if (sgName == null) {
					if (!sinfo.getHostName().equals(primaryHostName)) {
						spares.remove(i);
						return sinfo;
					} else {
						Log.info("CET99999X", "RegionInfoEntity", "getSpareConsideringHostname",
								new Object[] {"skip spare:" + sinfo.getServerName() + ", host:" + sinfo.getHostName()});
						skippedIndex = i;
					}
				}
			}
			
			if (skippedIndex >= 0) {
				OGServerInfo sinfo = spares.get(skippedIndex);
				spares.remove(skippedIndex);
				return sinfo;
			}
		}
		return null;
	}
	
	/**
	 * Fills at most one vacancy per role in each call, handling primary first so that the
	 * secondary step sees any promotion.
	 */
	public synchronized void reorganize(RegionManager regionManager, OGServerInfo stoppedServer) throws Exception {
		ServerTypeInfo ti = regionManager.getServerTypeInfo(serverTypeName);
		if (ti == null) {
			// A server type name that RegionManager does not know falls back to the solidDB type's
			// spare list.
			ti = regionManager.getSolidDBServerTypeInfo();
		}
		// This is the type's shared spare list, so spares taken here are no longer available to
		// other regions.
		List<OGServerInfo> spares = ti.getSpareList();
		// PRIMARY
		if (regionManager.getNumberOfPrimary(serverTypeName) > primaryList.size()) {
			if (secondaryList.size() > 0) {
				// choose the first secondary
				OGServerInfo si = secondaryList.remove(0);
				primaryList.add(si);
				si.setRegionInfo(regionInfo, RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_PRIMARY));
			} else {
				if (spares.size() > 0) {
					// Spares become primary only when no secondary is available to promote.
					OGServerInfo si = getSpare(regionManager, spares, stoppedServer);
					if (si != null) {
						primaryList.add(si);
						si.setRegionInfo(regionInfo, RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_PRIMARY));
					}
				}
			}
		}

		// SECONDARY
		if (regionManager.getNumberOfSecondary(serverTypeName) > secondaryList.size()) {
			if (spares.size() > 0) {
				// Uses the host-aware picker so the new secondary avoids the host of primaryList
				// element 0, including a primary promoted just above.
				OGServerInfo si = getSpareConsideringPrimary(regionManager, spares, stoppedServer);
				if (si != null) {
					Log.info("CET99999X", "RegionInfoEntity", "reorganize",
							new Object[] {"region:" + regionInfo.getRegionName() + ", assign spare " + si.getServerName() + "@" + si.getHostName() + " as secondary."});
					secondaryList.add(si);
					si.setRegionInfo(regionInfo, RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_SECONDARY));
				}
			}
		}

		// REPLICA
		if (regionManager.getNumberOfReplicas(serverTypeName) > replicaList.size()) {
			if (spares.size() > 0) {
				// Replicas use the plain picker, with no host check against the primary.
				OGServerInfo si = getSpare(regionManager, spares, stoppedServer);
				if (si != null) {
					replicaList.add(si);
					si.setRegionInfo(regionInfo, RegionManager.toServerTypeAndServerRole(serverType, RegionManager.ROLE_REPLICA));
				}
			}
		}
	}
	
	/**
	 * Synchronized so the count stays consistent with join, disjoin and reorganize running on
	 * other threads.
	 */
	public synchronized int getNumberOfPrimaryServers() {
		return primaryList.size();
	}

	public synchronized int getNumberOfSecondaryServers() {
		return secondaryList.size();
	}
	
	public synchronized int getNumberOfReplicaServers() {
		return replicaList.size();
	}
}
