// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A grid of a descriptor: its maps (each with an optional Loader bean), partitions and plug-in beans. */
public class GridDef {

	final String name;
	final int partitions;
	/** map name to its Loader bean (null for none) */
	final Map<String, BeanDef> maps = new LinkedHashMap<String, BeanDef>();
	BeanDef transactionCallback;
	final List<BeanDef> listeners = new ArrayList<BeanDef>();

	public GridDef(String name, int partitions) {
		this.name = name;
		this.partitions = partitions;
	}
}
