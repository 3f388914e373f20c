// Stand-in for the data grid (com.ibm.websphere.objectgrid): the in-process grid and its server.
package com.ibm.websphere.objectgrid.server;

import java.io.Serializable;

import com.ibm.websphere.objectgrid.PartitionManager;

/** Places a key on partition hash(key) mod N. */
public class HashPartitionManager implements PartitionManager, Serializable {
	private static final long serialVersionUID = 1L;

	private final int partitions;

	public HashPartitionManager(int partitions) {
		this.partitions = partitions;
	}

	public int getNumOfPartitions() {
		return partitions;
	}

	public int getPartition(Object key) {
		return (key.hashCode() & 0x7fffffff) % partitions;
	}
}
