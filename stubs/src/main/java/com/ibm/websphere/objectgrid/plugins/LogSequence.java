// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

import java.util.Iterator;

/** A transaction's pending changes to one map. */
public interface LogSequence {

	/** LogElements in the order the keys were first changed. */
	Iterator getPendingChanges();
}
