package com.ibm.agent;

import com.ibm.agent.manager.RecordMetaInfo;

/**
 * <code>Place</code> is an physical agent space, which may correspond to a
 * computer in a distributed environment, in reference to Concurrent Actor  
 * Model.
 * 
 */
public interface Place {
	/**
	 * @return the name of the package to which this place is related.
	 */
	public String getPackageName();
	
	/**
	 * Agent finds the Place for a package through the container and passes it to MessageListener
	 * callbacks.
	 */
	public String getProperty(String key, String defaultValue);
	
	public String getProperty(String key);
	
	public Query getQuery(String queryName, Transaction tx);
	
	/**
	 * Dump place information
	 */
	public void dump();
	
	public RecordMetaInfo getRecordMetaInfo(String recordType);
	
	public void postWithNewTransaction(AgentKey destination, Message newTxMsg, MessageListener listener);
	
	/**
	 * Same as the overload above, without a listener.
	 */
	public void postWithNewTransaction(AgentKey destination, Message newTxMsg);
	
	public Message createMessage(String key);
	
	public void invalidateAll(String recordType, Transaction tx) throws TransactionException;
}
