// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

/** A thread's view of a grid; changes made inside begin/commit become visible only on commit. */
public interface Session {

	ObjectGrid getObjectGrid();

	ObjectMap getMap(String name) throws UndefinedMapException;

	void begin() throws TransactionAlreadyActiveException, TransactionException;

	void commit() throws NoActiveTransactionException, TransactionException;

	void rollback() throws NoActiveTransactionException, TransactionException;

	TxID getTxID() throws NoActiveTransactionException;

	boolean isTransactionActive();

	/** Seconds a transaction may last (its locks then go to waiters and its commit fails); 0: no limit. */
	void setTransactionTimeout(int seconds);
}
