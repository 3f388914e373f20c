/*
 * Links transactions to one container and its agent cache. begin asks the cache to create a
 * transaction, and commit and rollback of a TransactionImpl are passed to the cache, with a debug
 * log after each one returns. Transactions also get the container's partition ID and transaction
 * listener through it.
 */
package com.ibm.agent.impl;

import com.ibm.agent.Transaction;
import com.ibm.agent.TransactionFailedException;
import com.ibm.agent.config.Log;
import com.ibm.agent.manager.TransactionListener;

public class TransactionManager {

	private static final String COMPONENT = TransactionManager.class.getName();
	
	AgentCache cache;
	AgentContainer container;
	
	public TransactionManager(AgentContainer container, AgentCache cache) {
		this.container = container;
		this.cache = cache;
	}

	public int getPartitionID() {
		return container.getPartitionID();
	}

	public Transaction begin() {
		if (Log.debugEnabled()) {
			Log.debug("CET00075D", COMPONENT, "begin");
		}
		try {
			return cache.begin(this);
		} catch (TransactionFailedException e) {
			// A begin failure becomes an unchecked RuntimeException, so callers need not declare
			// TransactionFailedException.
			throw new RuntimeException("Failed to begin transaction", e);
		}
	}
	
	public void commit(TransactionImpl tx) throws TransactionFailedException {
		cache.commit(tx);
		if (Log.debugEnabled()) {
			Log.debug("CET00076D", COMPONENT, "commit");
		}
	}
	
	public void rollback(TransactionImpl tx) throws TransactionFailedException {
		cache.rollback(tx);
		if (Log.debugEnabled()) {
			Log.debug("CET00077D", COMPONENT, "rollback");
		}
	}
	
	public AgentContainer getAgentContainer() {
		return container;
	}

	public AgentCache getAgentCache() {
		return cache;
	}
	

	TransactionListener getTransactionListener() {
		return container.getTransactionListner();
	}
}
