// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.management;

/** A partition hosted by a server: com.ibm.websphere.objectgrid:type=Shard,objectgrid=<g>,partition=<n>. */
public interface ShardMBean {

	/** "Primary" for every shard of the stand-in (it keeps no replicas). */
	String getType();
}
