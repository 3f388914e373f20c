package com.ibm.agent;

/**
 * <code>MessageListener</code>: A listener to listen when a message
 * is executed or not delivered. 
 * Please note that message listener will be invoked many times when 
 * a message is delivered to agents in multiple nodes concurrently.
 * 
 * 
 */
public interface MessageListener {
	/**
	 * This method is called when a message we posted is executed, that is,
	 * the handler of the agent to which the message is posted is actually invoked.
	 */
	public void executed(Message msg, Place destinationPlace, Transaction tx);
	
	/**
	 * This method is called when a message we posted is not delivered, that is,
	 * the handler of the agent to which the message is posted is not in place or
	 * does not exist.
	 */
	public void notDelivered(Message msg, Place destinationPlace, Transaction tx);
}
