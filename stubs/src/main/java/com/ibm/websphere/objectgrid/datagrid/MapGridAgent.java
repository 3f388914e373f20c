// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.datagrid;

import java.io.Serializable;
import java.util.Map;

import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

/** An agent shipped (serialized) to the partitions that own its keys. */
public interface MapGridAgent extends Serializable {

	Object process(Session session, ObjectMap map, Object key);

	Map processAllEntries(Session session, ObjectMap map);
}
