// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The catalog's registry of grids, partitions and servers. */
public class CatalogImpl implements Catalog {

	private final Map<String, GridInfo> grids = new LinkedHashMap<String, GridInfo>();
	private final Map<String, String> servers = new LinkedHashMap<String, String>();

	public synchronized GridInfo getGrid(String name) {
		return grids.get(name);
	}

	/**
	 * Each server reports the partitions it hosts and the catalog just records them, whereas the
	 * product's catalog service chooses shard placement itself.
	 */
	public synchronized void register(String server, String jmxAddress, String grid, int partitions, List<String> maps, int[] hosted, Container container) {
		GridInfo info = grids.get(grid);
		if (info == null || info.partitions != partitions) {
			info = new GridInfo(grid, partitions, maps);
			grids.put(grid, info);
		}
		for (String m : maps) {
			if (!info.maps.contains(m)) info.maps.add(m);
		}
		for (int p : hosted) {
			info.containers[p] = container;
			info.servers[p] = server;
		}
		servers.put(server, jmxAddress);
		System.out.println("catalog: server " + server + " hosts " + grid + " partitions " + java.util.Arrays.toString(hosted));
	}

	public synchronized void unregister(String server) {
		servers.remove(server);
		for (GridInfo info : grids.values()) {
			for (int p = 0; p < info.partitions; ++p) {
				if (server.equals(info.servers[p])) {
					info.servers[p] = null;
					info.containers[p] = null;
				}
			}
		}
	}

	public synchronized Map<String, String> getServers() {
		return new LinkedHashMap<String, String>(servers);
	}
}
