// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

import com.ibm.websphere.objectgrid.plugins.Loader;

/** A map's definition and committed entries (one per partition on a server). */
public interface BackingMap {

	String getName();

	int getPartitionId();

	PartitionManager getPartitionManager();

	Loader getLoader();

	void setLoader(Loader loader);

	void setCopyMode(CopyMode mode, Class valueInterface);
}
