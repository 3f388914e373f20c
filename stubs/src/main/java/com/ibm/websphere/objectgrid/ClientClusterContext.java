// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

/** A client's connection to a catalog (ObjectGridManager.connect). */
public interface ClientClusterContext {

	String getName();
}
