// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

/** A transaction's id, with the slots reserved by ObjectGrid.reserveSlot. */
public interface TxID {

	Object getSlot(int slot);

	void putSlot(int slot, Object value);

	Session getSession();
}
