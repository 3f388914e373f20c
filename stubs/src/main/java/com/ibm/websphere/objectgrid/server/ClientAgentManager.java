// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.websphere.objectgrid.datagrid.AgentManager;
import com.ibm.websphere.objectgrid.datagrid.EntryErrorValue;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

/** Ships an agent (serialized) to the servers of the partitions that own its keys. */
public class ClientAgentManager implements AgentManager {

	private final ClientGrid grid;
	private final String mapName;

	ClientAgentManager(ClientGrid grid, String mapName) {
		this.grid = grid;
		this.mapName = mapName;
	}

	public Map callMapAgent(MapGridAgent agent, Collection keys) {
		Map<Integer, List<Object>> byPartition = new LinkedHashMap<Integer, List<Object>>();
		for (Object key : keys) {
			byPartition.computeIfAbsent(grid.partitionManager.getPartition(key), p -> new ArrayList<Object>()).add(key);
		}
		Map<Object, Object> results = new HashMap<Object, Object>();
		// Partitions are called one after another here, whereas the product's AgentManager runs
		// the agent on its partitions in parallel.
		for (Map.Entry<Integer, List<Object>> e : byPartition.entrySet()) {
			try {
				results.putAll(grid.container(e.getKey(), false).runAgent(grid.getName(), e.getKey(), mapName, agent, e.getValue()));
			} catch (Exception x) {
				for (Object key : e.getValue()) results.put(key, new EntryErrorValue(x));
			}
		}
		return results;
	}

	public Map callMapAgent(MapGridAgent agent) {
		Map<Object, Object> results = new HashMap<Object, Object>();
		for (int p = 0; p < grid.partitions(); ++p) {
			try {
				results.putAll(grid.container(p, false).runAgent(grid.getName(), p, mapName, agent, null));
			} catch (RuntimeException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return results;
	}
}
