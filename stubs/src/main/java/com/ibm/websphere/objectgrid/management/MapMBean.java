// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.management;

/** A map of one partition: com.ibm.websphere.objectgrid:type=ObjectMap,objectgrid=<g>,name=<m>,partition=<n>. */
public interface MapMBean {

	String getMapName();

	String getPartitionId();

	/** The number of committed entries. */
	long getMapCountStatistic();
}
