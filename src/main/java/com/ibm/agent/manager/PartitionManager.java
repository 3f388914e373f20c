package com.ibm.agent.manager;

/**
 * PartitionManager returns the maximum number of partitions and a partition ID according to a specific partition key.
 *
 */

public interface PartitionManager {
	public int getNumOfPartitions();
	/**
	 * Maps a partition key to a partition ID. getNumOfPartitions gives the partition count.
	 */
	public int getPartition(Object key);
}
