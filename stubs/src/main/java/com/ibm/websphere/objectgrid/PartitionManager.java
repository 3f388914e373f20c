// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

public interface PartitionManager {

	int getNumOfPartitions();

	/** The partition that owns the key, from the key's hash. */
	int getPartition(Object key);
}
