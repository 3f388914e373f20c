/*
 * Extension hook that starts one communication Server per JVM when this server is primary for a
 * region, either at start or on a region change. The static server field is shared by all
 * instances, so the first primary region wins and later calls do nothing. shutdown does not stop
 * the server.
 */
package com.ibm.agent.exa.comm;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.extension.Extension;

import java.util.Collection;
import java.util.Properties;

public class CommExtension implements Extension {

	static Server server = null;
	
	Properties params;
	String serverTypeName;
	
	public void initialize(String serverTypeName, Properties params) throws Exception {
		this.params = params;
		this.serverTypeName = serverTypeName;
	}

	public void primaryChanged() throws Exception {
	}

	public void regionChanged(int serverRole, String regionName) throws Exception {
		// only the primary server runs the communication server
		if (serverRole != ROLE_PRIMARY) {
			return;
		}
		if (server == null) {
			startComm(regionName);
		}
	}

	public void roleChanged(int serverRole) throws Exception {
	}

	public void shutdown() {
	}

	public void start(int serverRole, String regionName) throws Exception {
		// only the primary server runs the communication server
		if (serverRole != ROLE_PRIMARY) {
			return;
		}
		if (server == null) {
			startComm(regionName);
		}
	}

	void startComm(String regionName) throws Exception {
		RegionCatalog regionCatalog = RegionCatalog.getInstance();
		String user = regionCatalog.getSolidDBUser();
		String password = regionCatalog.getSolidDBPassword();
		
		RegionInfo rinfo = regionCatalog.getRegion(regionName);
		// The port comes from the first primary of this server type. With an empty list it stays
		// -1, and the Server thread then fails to open its socket and ends.
		Collection<ServerInfo> sinfos = rinfo.getPrimaryList(serverTypeName);
		int port = -1;
		for (ServerInfo serverInfo : sinfos) {
			port = serverInfo.getPort();
			break; // takes only first one
		}
		server = new Server(port, user, password);
		server.start();
	}
}
