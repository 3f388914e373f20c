/*
 * Receives begin, commit and rollback notices, returning nothing and throwing no checked
 * exceptions.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Transaction;

public interface TransactionListener {

	void begin(Transaction tx);
	void rollback(Transaction tx);
	void commit(Transaction tx);

}
