// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.TxID;

/** Called around every transaction of a grid (one instance per partition). */
public interface TransactionCallback {

	void initialize(ObjectGrid objectGrid) throws TransactionCallbackException;

	void begin(TxID txid) throws TransactionCallbackException;

	void commit(TxID txid) throws TransactionCallbackException;

	void rollback(TxID txid) throws TransactionCallbackException;

	boolean isExternalTransactionActive(Session session);
}
