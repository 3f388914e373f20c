// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

import java.util.List;

import com.ibm.websphere.objectgrid.plugins.TransactionCallback;

/**
 * A named grid: a set of backing maps. On a server each partition is its own ObjectGrid; a client's
 * grid spans all partitions.
 */
public interface ObjectGrid {

	String getName();

	List<String> getListOfMapNames();

	Session getSession() throws ObjectGridException;

	BackingMap getMap(String name);

	BackingMap defineMap(String name);

	void setTransactionCallback(TransactionCallback callback);

	TransactionCallback getTransactionCallback();

	/** Reserves a new TxID slot; every call returns a new index. */
	int reserveSlot(String name);
}
