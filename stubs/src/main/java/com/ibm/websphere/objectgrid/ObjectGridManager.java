// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

import java.net.URL;
import java.util.List;

public interface ObjectGridManager {

	/** A grid of this JVM, or null. */
	ObjectGrid getObjectGrid(String name);

	/** A client view of a grid served by the catalog that ccc is connected to. */
	ObjectGrid getObjectGrid(ClientClusterContext ccc, String name);

	/** A local grid of one partition; its maps are defined with defineMap before first use. */
	ObjectGrid createObjectGrid(String name);

	List<ObjectGrid> getObjectGrids();

	/** Connects to the catalog at "host:port" (several may be given, comma separated). */
	ClientClusterContext connect(String catalogServerAddresses, Object securityProps, URL overrideObjectGridXml) throws ConnectException;
}
