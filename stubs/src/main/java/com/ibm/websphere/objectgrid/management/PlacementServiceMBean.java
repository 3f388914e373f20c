// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.management;

import java.util.List;

/** The catalog's placement MBean: com.ibm.websphere.objectgrid:type=PlacementService. */
public interface PlacementServiceMBean {

	/** XML of the grid's partitions and the servers that host them. */
	String listObjectGridPlacement(String objectGridName, String mapSetName);

	/** The JMX service URLs of every server known to the catalog. */
	List<String> retrieveAllServersJMXAddresses();
}
