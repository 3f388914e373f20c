// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.websphere.objectgrid.management.PlacementServiceMBean;

/** The catalog's placement MBean, read from its registry. */
public class PlacementBean implements PlacementServiceMBean {

	private final CatalogImpl catalog;

	PlacementBean(CatalogImpl catalog) {
		this.catalog = catalog;
	}

	/**
	 * &lt;objectGrid name= mapSetName=&gt;&lt;container name= serverName=&gt;&lt;shard type="Primary"
	 * partitionName=/&gt;...&lt;/container&gt;...&lt;/objectGrid&gt;, or null for an unknown grid.
	 */
	public String listObjectGridPlacement(String objectGridName, String mapSetName) {
		GridInfo info = catalog.getGrid(objectGridName);
		if (info == null) return null;
		Map<String, List<Integer>> byServer = new LinkedHashMap<String, List<Integer>>();
		for (int p = 0; p < info.partitions; ++p) {
			if (info.servers[p] != null) byServer.computeIfAbsent(info.servers[p], s -> new ArrayList<Integer>()).add(p);
		}
		StringBuilder sb = new StringBuilder("<objectGrid name=\"" + objectGridName + "\" mapSetName=\"" + mapSetName + "\">");
		for (Map.Entry<String, List<Integer>> e : byServer.entrySet()) {
			sb.append("<container name=\"").append(e.getKey()).append("\" serverName=\"").append(e.getKey()).append("\">");
			// Every shard is reported as Primary here; the data grid's placement XML also lists
			// replica shards.
			for (int p : e.getValue()) sb.append("<shard type=\"Primary\" partitionName=\"").append(p).append("\"/>");
			sb.append("</container>");
		}
		return sb.append("</objectGrid>").toString();
	}

	public List<String> retrieveAllServersJMXAddresses() {
		List<String> list = new ArrayList<String>();
		for (String address : catalog.getServers().values()) {
			if (address != null) list.add(address);
		}
		return list;
	}
}
