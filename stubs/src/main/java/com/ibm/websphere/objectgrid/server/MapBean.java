// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.management.MapMBean;

public class MapBean implements MapMBean {

	private final ShardMap map;

	MapBean(ShardMap map) {
		this.map = map;
	}

	public String getMapName() {
		return map.getName();
	}

	public String getPartitionId() {
		return String.valueOf(map.getPartitionId());
	}

	public long getMapCountStatistic() {
		return map.entries.size();
	}
}
