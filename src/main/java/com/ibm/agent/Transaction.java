package com.ibm.agent;

import java.util.Iterator;

/**
 * The Transaction interface supports grouping one or more messages into the same transaction.
 */
public interface Transaction {
	/**
	 * Rolls back this transaction.
	 * 
	 * @throw TransactionFailedException When the transaction could not be roll-backed.
	 */
	public void rollback() throws TransactionFailedException;

	/**
	 * Tests whether the transaction is marked for rolled back.
	 */
	public boolean isRollback();

	/**
	 * Tests whether the transaction is active.
	 */
	public void checkStatus();

	/**
	 * Returns the iterator of the agent keys that are associated with the transaction.
	 */
	public Iterator<AgentKey> getAgentKeys();
	
	/**
	 * Associates a context with this transaction.
	 * @param context
	 */
	public void setUserDefinedContext(Object context);
	
	/**
	 * Gets the user defined context that is associated with this transaction.
	 * @return the associated context
	 */
	public Object getUserDefinedContext();
}
