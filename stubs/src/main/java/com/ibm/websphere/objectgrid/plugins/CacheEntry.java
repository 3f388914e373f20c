// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

/** A committed entry of a backing map. */
public interface CacheEntry {

	Object getCommittedValue();
}
