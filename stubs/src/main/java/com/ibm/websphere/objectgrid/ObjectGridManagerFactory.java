// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

import com.ibm.websphere.objectgrid.server.GridManager;

public class ObjectGridManagerFactory {

	private static final ObjectGridManager manager = new GridManager();

	public static ObjectGridManager getObjectGridManager() {
		return manager;
	}
}
