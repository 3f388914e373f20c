// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.util.concurrent.ConcurrentHashMap;

import com.ibm.websphere.objectgrid.BackingMap;
import com.ibm.websphere.objectgrid.CopyMode;
import com.ibm.websphere.objectgrid.PartitionManager;
import com.ibm.websphere.objectgrid.plugins.Loader;

/** A map of one partition: its committed entries and its Loader. */
public class ShardMap implements BackingMap {

	private final String name;
	private final Shard shard;
	final ConcurrentHashMap<Object, Object> entries = new ConcurrentHashMap<Object, Object>();
	private Loader loader;
	private CopyMode copyMode;

	ShardMap(String name, Shard shard) {
		this.name = name;
		this.shard = shard;
	}

	public String getName() {
		return name;
	}

	public int getPartitionId() {
		return shard.getPartitionId();
	}

	public PartitionManager getPartitionManager() {
		return shard.getPartitionManager();
	}

	public Loader getLoader() {
		return loader;
	}

	public void setLoader(Loader loader) {
		this.loader = loader;
	}

	/** Accepted; values are held as given (a remote client gets copies anyway). */
	public void setCopyMode(CopyMode mode, Class valueInterface) {
		this.copyMode = mode;
	}

	public String toString() {
		return "BackingMap[" + name + ", partition " + getPartitionId() + ", " + entries.size() + " entries" + (copyMode == null ? "" : ", " + copyMode) + "]";
	}
}
