/*
 * Groups the servers of one region by server type, with one entity for the SolidDB type and one
 * for each user-defined type, each holding primary, secondary and replica lists. Getters without a
 * type name delegate to the SolidDB entity, and the others look up the user-defined entity,
 * answering null or zero for an unknown type. join places a new server in the first entity that
 * accepts it: first types bound to a matching server group, then types with no group, then
 * SolidDB. contains checks SolidDB first and then each user-defined type, while disjoin and
 * reorganize visit every entity. join, contains, disjoin and reorganize synchronize on this
 * object.
 */
package com.ibm.agent.region;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The servers in a region are grouped with primary, secondary, and replica roles,
 * for the SolidDB server type and for each user defined server type.
 * 
 * This class maintains all servers within a region.
 */
public class RegionInfo implements Serializable {
	private static final long serialVersionUID = 5243230474038063345L;
	private final String regionName;
	/**
	 * Starts as the autoStart flag given to the constructor and can be changed later through
	 * setStarted.
	 */
	private boolean started;
	private final RegionInfoEntity solidDB;
	/**
	 * Null when the constructor is given no server type map. The methods that take a server type
	 * name expect it to be set, while join, contains, disjoin, reorganize and
	 * getUserDefinedTypeNames check it for null.
	 */
	private final HashMap<String, RegionInfoEntity> userdefined; // servertypename is key
	/**
	 * 
	 * @param regionName
	 * @param autoStart
	 * @param solidDBServerTypeInfo
	 * @param serverTypeInfos server type info without SolidDB Server Type
	 */
	public RegionInfo(String regionName, boolean autoStart, ServerTypeInfo solidDBServerTypeInfo, HashMap<String, ServerTypeInfo> serverTypeInfos) {
		this.regionName = regionName;
		this.started = autoStart;
		// The SolidDB type always gets an entity, so solidDBServerTypeInfo must not be null.
		this.solidDB = new RegionInfoEntity(this, solidDBServerTypeInfo.getServerTypeName(), solidDBServerTypeInfo.getServerType());
		if (serverTypeInfos != null) {
			userdefined = new HashMap<String, RegionInfoEntity>();
			// Each entity is keyed by the map key rather than by the name stored in the
			// ServerTypeInfo, so lookups by type name use the caller's keys.
			for (String serverTypeName : serverTypeInfos.keySet()) {
				ServerTypeInfo tinfo = serverTypeInfos.get(serverTypeName);
				RegionInfoEntity entity = new RegionInfoEntity(this, serverTypeName, tinfo.getServerType());
				userdefined.put(serverTypeName, entity);
			}
		} else {
			userdefined = null;
		}
	}
	
	public String getRegionName() {
		return regionName;
	}
	public boolean getStarted() {
		return this.started;
	}
	public void setStarted(boolean started) {
		this.started = started;
	}
	public Set<String> getUserDefinedTypeNames() {
		if (userdefined == null)  {
			// Returns a fresh empty set when there are no user-defined types; otherwise it returns
			// the map's live key set, so later changes to the map show through it.
			return new HashSet<String>();
		} else {
			return userdefined.keySet();
		}
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// OGServerInfos
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public Collection<OGServerInfo> getPrimaryList() {
		return solidDB.getPrimaryList();
	}
	public Collection<OGServerInfo> getSecondaryList() {
		return solidDB.getSecondaryList();
	}
	public Collection<OGServerInfo> getReplicaList() {
		return solidDB.getReplicaList();
	}
	public Collection<OGServerInfo> getPrimaryList(String serverTypeName) {
		// An unknown type name yields null rather than an empty collection.
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return null;
		return e.getPrimaryList();
	}
	public Collection<OGServerInfo> getSecondaryList(String serverTypeName) {
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return null;
		return e.getSecondaryList();
	}
	public Collection<OGServerInfo> getReplicaList(String serverTypeName) {
		RegionInfoEntity e =  userdefined.get(serverTypeName);
		if (e == null) return null;
		return e.getReplicaList();
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////
	// number of servers in this region
	/////////////////////////////////////////////////////////////////////////////////////////////////////
	public int getNumberOfPrimaryServers() {
		return solidDB.getNumberOfPrimaryServers();
	}
	public int getNumberOfSecondaryServers() {
		return solidDB.getNumberOfSecondaryServers();
	}
	public int getNumberOfReplicaServers() {
		return solidDB.getNumberOfReplicaServers();
	}
	public int getNumberOfPrimaryServers(String serverTypeName) {
		// An unknown type name counts as zero servers.
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return 0;
		return e.getNumberOfPrimaryServers();
	}
	public int getNumberOfSecondaryServers(String serverTypeName) {
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return 0;
		return e.getNumberOfSecondaryServers();
	}
	public int getNumberOfReplicaServers(String serverTypeName) {
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return 0;
		return e.getNumberOfReplicaServers();
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// get one OGServerInfo
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public OGServerInfo getPrimaryOGServerInfo(int status) {
		// These overloads pass no failed-server set to the entity; the overloads further down pass
		// the caller's set through.
		return solidDB.getPrimaryOGServerInfo(null, status);
	}
	public OGServerInfo getSecondaryOGServerInfo(int status) {
		return solidDB.getSecondaryOGServerInfo(null, status);
	}
	public OGServerInfo getReplicaOGServerInfo(int status) {
		return solidDB.getReplicaOGServerInfo(null, status);
	}
	public OGServerInfo getPrimaryOGServerInfo(String serverTypeName, int status) {
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return null;
		return e.getPrimaryOGServerInfo(null, status);
	}
	public OGServerInfo getSecondaryOGServerInfo(String serverTypeName, int status) {
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return null;
		return e.getSecondaryOGServerInfo(null, status);
	}
	public OGServerInfo getReplicaOGServerInfo(String serverTypeName, int status) {
		RegionInfoEntity e = userdefined.get(serverTypeName);
		if (e == null) return null;
		return e.getReplicaOGServerInfo(null, status);
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////////////
	// get one OGServerInfo, avoiding failed servers
	////////////////////////////////////////////////////////////////////////////////////////////////////
	public OGServerInfo getPrimaryOGServerInfo(Set<String> failedServer, int status) {
		return solidDB.getPrimaryOGServerInfo(failedServer, status);
	}
	public OGServerInfo getSecondaryOGServerInfo(Set<String> failedServer, int status) {
		return solidDB.getSecondaryOGServerInfo(failedServer, status);
	}
	public OGServerInfo getReplicaOGServerInfo(Set<String> failedServer, int status) {
		return solidDB.getReplicaOGServerInfo(failedServer, status);
	}

	//////////////////////////////////////////////////////////////////////////////////////
	// Join / Disjoin
	//////////////////////////////////////////////////////////////////////////////////////
	public synchronized int join(OGServerInfo sinfo, RegionManager regionManager) throws Exception {
		// -1 means the server has not been placed; any other result from an entity's join is
		// returned as the combined type-and-role value.
		int serverTypeAndServerRole = -1;
		if (userdefined != null) {
			// server types bound to a server group whose pattern matches the server name
			for (String serverTypeName : userdefined.keySet()) {
				String sgName = regionManager.getServerGroupNameOfServerTypeName(serverTypeName);
				if (sgName == null) continue;
				HashSet<Pattern> patterns = regionManager.getServerGroupPatterns(sgName);
				if (patterns == null) continue;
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
					RegionInfoEntity e = userdefined.get(serverTypeName);
					serverTypeAndServerRole = e.join(sinfo, regionManager);
					if (serverTypeAndServerRole != -1) {
						return serverTypeAndServerRole;
					} 
					// Once a server group claims the server, a full entity is an error; the method
					// does not fall through to other types or to SolidDB.
					throw new Exception("there is no room to join to " + regionName);
				}
			}
			// server types without a server group
			for (String serverTypeName : userdefined.keySet()) {
				if (regionManager.getServerGroupNameOfServerTypeName(serverTypeName) != null) continue;
				RegionInfoEntity e = userdefined.get(serverTypeName);
				serverTypeAndServerRole = e.join(sinfo, regionManager);
				if (serverTypeAndServerRole != -1) {
					return serverTypeAndServerRole;
				} 
			}
		} 
		// SolidDB is the last resort and is reached only when no user-defined type accepted the
		// server.
		serverTypeAndServerRole = solidDB.join(sinfo, regionManager);	
		if (serverTypeAndServerRole != -1) {
			return serverTypeAndServerRole;
		} else {
			throw new Exception("there is no room to join to " + regionName);
		}
	}
	public synchronized int contains(OGServerInfo sinfo) {
		return contains(sinfo.getServerName());
	}
	public synchronized int contains(String serverName) {
		// SolidDB is checked before the user-defined types, so a name held in both reports the
		// SolidDB value.
		int serverTypeAndServerRole = solidDB.contains(serverName);
		if (serverTypeAndServerRole != -1) {
			return serverTypeAndServerRole;
		}
		if (userdefined != null) {
			for (RegionInfoEntity e : userdefined.values()) {
				serverTypeAndServerRole = e.contains(serverName);
				if (serverTypeAndServerRole != -1) {
					return serverTypeAndServerRole;
				}
			}
		}
		return -1;
	}
	public synchronized void disjoin(OGServerInfo sinfo) {
		// Every entity is asked to remove the server, not just the one holding it, so callers need
		// not know where it joined.
		solidDB.disjoin(sinfo);	
		if (userdefined != null) {
			for (RegionInfoEntity e : userdefined.values()) {
				e.disjoin(sinfo);
			}
		}
	}	
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// reorganize
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	public synchronized void reorganize(RegionManager regionManager, OGServerInfo stoppedServer) throws Exception {
		// Each entity reorganizes on its own with the stopped server; an exception from one entity
		// stops the rest from being reorganized.
		solidDB.reorganize(regionManager, stoppedServer);
		if (userdefined != null) {
			for (RegionInfoEntity e : userdefined.values()) {
				e.reorganize(regionManager, stoppedServer);
			}
		}
	}
}
