/*
 * Hooks for transaction begin, commit and rollback, where the last two return a boolean.
 */
package com.ibm.agent.manager;

import com.ibm.agent.Transaction;

public interface TransactionCallback {

	void begin(Transaction tx) throws Exception;
	boolean commit(Transaction tx) throws Exception;
	boolean rollback(Transaction tx) throws Exception;

}
