package com.ibm.agent.objectcache.og;

import com.ibm.agent.manager.PartitionManager;

/**
 * Adapts the ObjectGrid partition manager to the agent's PartitionManager interface. Both methods
 * pass straight through without translating partition ids.
 */
public class PartitionManagerImpl implements PartitionManager {

	private final com.ibm.websphere.objectgrid.PartitionManager ogPM;

	PartitionManagerImpl(com.ibm.websphere.objectgrid.PartitionManager ogPM) {
		this.ogPM = ogPM;
	}

	/**
	 * Return the number of partitions from the ObjectGrid Mapset
	 * 
	 * @return int
	 */
	@Override
	public int getNumOfPartitions() {
		return ogPM.getNumOfPartitions();
	}

	/**
	 * Return the partition id for the given key
	 * 
	 * @param key
	 *            Object
	 * @return int
	 */
	@Override
	public int getPartition(Object key) {
		return ogPM.getPartition(key);
	}

}
