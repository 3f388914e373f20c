// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** What the catalog knows of a grid: its maps, and per partition the container and server hosting it. */
public class GridInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	final String name;
	final int partitions;
	final List<String> maps;
	final Container[] containers;
	final String[] servers;

	GridInfo(String name, int partitions, List<String> maps) {
		this.name = name;
		this.partitions = partitions;
		this.maps = new ArrayList<String>(maps);
		this.containers = new Container[partitions];
		this.servers = new String[partitions];
	}
}
