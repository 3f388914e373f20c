// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.net.URL;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ConnectException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;

/** The JVM's grid manager: local grids, and connections to catalogs over RMI. */
public class GridManager implements ObjectGridManager {

	private final Map<String, Shard> local = new ConcurrentHashMap<String, Shard>();

	public ObjectGrid getObjectGrid(String name) {
		return local.get(name);
	}

	public ObjectGrid getObjectGrid(ClientClusterContext ccc, String name) {
		try {
			return new ClientGrid(((ClusterContext) ccc).catalog, name);
		} catch (RemoteException e) {
			throw new IllegalStateException("catalog " + ccc.getName() + " unreachable", e);
		}
	}

	public ObjectGrid createObjectGrid(String name) {
		return local.computeIfAbsent(name, n -> new Shard(n, 0, 1, true));
	}

	public List<ObjectGrid> getObjectGrids() {
		return new ArrayList<ObjectGrid>(local.values());
	}

	/**
	 * securityProps and overrideObjectGridXml are ignored in this stub, unlike the data grid's
	 * connect, which applies the client security settings and the override descriptor.
	 */
	public ClientClusterContext connect(String catalogServerAddresses, Object securityProps, URL overrideObjectGridXml) throws ConnectException {
		Exception last = null;
		for (String address : catalogServerAddresses.split(",")) {
			address = address.trim();
			int colon = address.lastIndexOf(':');
			try {
				String host = colon < 0 ? address : address.substring(0, colon);
				int port = colon < 0 ? ServerMain.DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
				Catalog catalog = (Catalog) LocateRegistry.getRegistry(host, port).lookup(Catalog.NAME);
				catalog.getServers();
				return new ClusterContext(address, catalog);
			} catch (Exception e) {
				last = e;
			}
		}
		throw new ConnectException("cannot connect to catalog " + catalogServerAddresses, last);
	}
}
