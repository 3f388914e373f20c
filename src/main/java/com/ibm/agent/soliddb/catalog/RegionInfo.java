/*
 * Adapts a com.ibm.agent.region.RegionInfo to the catalog package's ServerInfo interface, with
 * each getter delegating to the wrapped object. Server lists are copied into new ArrayLists typed
 * as ServerInfo. This works because each OGServerInfo element is added directly and so is itself a
 * ServerInfo. A null list stays null rather than becoming empty. Single-server lookups without a
 * status argument pass RegionCatalog.STATUS_ANY, and the counts are returned unchanged.
 */
package com.ibm.agent.soliddb.catalog;

import com.ibm.agent.region.OGServerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class RegionInfo {
	
	/**
	 * Set once by the constructor and never null-checked, so every getter needs it non-null.
	 */
	private com.ibm.agent.region.RegionInfo info;
	
	public RegionInfo(com.ibm.agent.region.RegionInfo info) {
		this.info = info;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getRegionName()
	 */
	public String getRegionName() {
		return info.getRegionName();
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getPrimaryList()
	 */
	public Collection<ServerInfo> getPrimaryList() {
		// Returning col directly would not compile, since a Collection<OGServerInfo> is not a
		// Collection<ServerInfo> even though each element is one.
		Collection<OGServerInfo> col = info.getPrimaryList();
		// Callers must check for null here, because an absent list is not turned into an empty
		// one.
		if (col == null) {
			return null;
		}
		
		// Presized to the source: three primaries give a new three-element ArrayList, and adding
		// to or removing from it leaves the wrapped region's collection unchanged.
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(col.size());
		for (OGServerInfo s : col) {
			list.add(s);
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getSecondaryList()
	 */
	public Collection<ServerInfo> getSecondaryList() {
		// Secondaries follow the same copy and null rule as getPrimaryList.
		Collection<OGServerInfo> col = info.getSecondaryList();
		if (col == null) {
			return null;
		}
		
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(col.size());
		for (OGServerInfo s : col) {
			list.add(s);
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getReplicaList()
	 */
	public Collection<ServerInfo> getReplicaList() {
		// Replicas follow the same copy and null rule as getPrimaryList.
		Collection<OGServerInfo> col = info.getReplicaList();
		if (col == null) {
			return null;
		}
		
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(col.size());
		for (OGServerInfo s : col) {
			list.add(s);
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getPrimaryList(java.lang.String)
	 */
	public Collection<ServerInfo> getPrimaryList(String serverTypeName) {
		// The serverTypeName overloads pass the name through unchanged and copy the result in the
		// same way.
		Collection<OGServerInfo> col = info.getPrimaryList(serverTypeName);
		if (col == null) {
			return null;
		}
		
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(col.size());
		for (OGServerInfo s : col) {
			list.add(s);
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getSecondaryList(java.lang.String)
	 */
	public Collection<ServerInfo> getSecondaryList(String serverTypeName) {
		Collection<OGServerInfo> col = info.getSecondaryList(serverTypeName);
		if (col == null) {
			return null;
		}
		
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(col.size());
		for (OGServerInfo s : col) {
			list.add(s);
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getReplicaList(java.lang.String)
	 */
	public Collection<ServerInfo> getReplicaList(String serverTypeName) {
		Collection<OGServerInfo> col = info.getReplicaList(serverTypeName);
		if (col == null) {
			return null;
		}
		
		ArrayList<ServerInfo> list = new ArrayList<ServerInfo>(col.size());
		for (OGServerInfo s : col) {
			list.add(s);
		}
		
		return list;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getNumberOfPrimaryServers()
	 */
	public int getNumberOfPrimaryServers() {
		// The count methods convert nothing and return the wrapped region's value as is.
		return info.getNumberOfPrimaryServers();
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getNumberOfSecondaryServers()
	 */
	public int getNumberOfSecondaryServers() {
		return info.getNumberOfSecondaryServers();
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getNumberOfReplicaServers()
	 */
	public int getNumberOfReplicaServers() {
		return info.getNumberOfReplicaServers();
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getNumberOfPrimaryServers(java.lang.String)
	 */
	public int getNumberOfPrimaryServers(String serverTypeName) {
		return info.getNumberOfPrimaryServers(serverTypeName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getNumberOfSecondaryServers(java.lang.String)
	 */
	public int getNumberOfSecondaryServers(String serverTypeName) {
		return info.getNumberOfSecondaryServers(serverTypeName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getNumberOfReplicaServers(java.lang.String)
	 */
	public int getNumberOfReplicaServers(String serverTypeName) {
		return info.getNumberOfReplicaServers(serverTypeName);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getPrimaryOGServerInfo(int)
	 */
	public ServerInfo getPrimaryServerInfo() {
		// With no status argument, the lookup uses RegionCatalog.STATUS_ANY; the server object
		// comes back without being copied.
		return info.getPrimaryOGServerInfo(RegionCatalog.STATUS_ANY);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getSecondaryOGServerInfo(int)
	 */
	public ServerInfo getSecondaryServerInfo() {
		return info.getSecondaryOGServerInfo(RegionCatalog.STATUS_ANY);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getReplicaOGServerInfo(int)
	 */
	public ServerInfo getReplicaServerInfo() {
		return info.getReplicaOGServerInfo(RegionCatalog.STATUS_ANY);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getPrimaryOGServerInfo(java.util.Set, int)
	 */
	public ServerInfo getPrimaryServerInfo(Set<String> failedServer) {
		// The failedServer set is passed through untouched, while status defaults to STATUS_ANY.
		return info.getPrimaryOGServerInfo(failedServer, RegionCatalog.STATUS_ANY);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getPrimaryOGServerInfo(java.util.Set, int)
	 */
	public ServerInfo getPrimaryServerInfo(Set<String> failedServer, int status) {
		// This two-argument form hands the caller's status straight to the wrapped region instead
		// of STATUS_ANY.
		return info.getPrimaryOGServerInfo(failedServer, status);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getSecondaryOGServerInfo(java.util.Set, int)
	 */
	public ServerInfo getSecondaryServerInfo(Set<String> failedServer) {
		return info.getSecondaryOGServerInfo(failedServer, RegionCatalog.STATUS_ANY);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getSecondaryOGServerInfo(java.util.Set, int)
	 */
	public ServerInfo getSecondaryServerInfo(Set<String> failedServer, int status) {
		return info.getSecondaryOGServerInfo(failedServer, status);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getReplicaOGServerInfo(java.util.Set, int)
	 */
	public ServerInfo getReplicaServerInfo(Set<String> failedServer) {
		return info.getReplicaOGServerInfo(failedServer, RegionCatalog.STATUS_ANY);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.region.RegionInfo#getReplicaOGServerInfo(java.util.Set, int)
	 */
	public ServerInfo getReplicaServerInfo(Set<String> failedServer, int status) {
		return info.getReplicaOGServerInfo(failedServer, status);
	}

} // end class
