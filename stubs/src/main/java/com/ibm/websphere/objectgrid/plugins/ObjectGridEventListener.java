// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

import java.util.Collection;

import com.ibm.websphere.objectgrid.Session;

/** Told of a partition's start and end and of every transaction's begin and end. */
public interface ObjectGridEventListener {

	void initialize(Session session);

	void transactionBegin(String transactionName, boolean globalTransaction);

	/** changes: the LogSequences of a committed transaction (empty on rollback). */
	void transactionEnd(String transactionName, boolean isCommit, boolean isGlobal, Collection changes);

	void destroy();
}
