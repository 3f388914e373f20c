// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.CopyMode;
import com.ibm.websphere.objectgrid.PartitionManager;
import com.ibm.websphere.objectgrid.plugins.Loader;

/** A client's description of a map: its name and partitioning; the Loader stays on the servers. */
public class ClientBackingMap implements BackingMap {

	private final ClientGrid grid;
	private final String name;

	ClientBackingMap(ClientGrid grid, String name) {
		this.grid = grid;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public int getPartitionId() {
		return -1;
	}

	public PartitionManager getPartitionManager() {
		return grid.partitionManager;
	}

	public Loader getLoader() {
		return null;
	}

	public void setLoader(Loader loader) {
		throw new UnsupportedOperationException("a client cannot set a Loader");
	}

	public void setCopyMode(CopyMode mode, Class valueInterface) {
	}
}
