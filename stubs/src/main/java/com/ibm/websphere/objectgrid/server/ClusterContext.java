// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.ClientClusterContext;

/** A connection to a catalog. */
public class ClusterContext implements ClientClusterContext {

	private final String address;
	final Catalog catalog;

	ClusterContext(String address, Catalog catalog) {
		this.address = address;
		this.catalog = catalog;
	}

	public String getName() {
		return address;
	}

	public String toString() {
		return "ClientClusterContext[" + address + "]";
	}
}
