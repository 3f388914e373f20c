package com.ibm.agent;

/**
 * <code>MessageFactory</code>: A <code>MessageFactory</code> 
 * is a component in an agent and it is used to create a message
 * from package name and message type.
 * 
 */
public interface MessageFactory {
	/**
	 * Agents reach the container's factory through Agent.getMessageFactory.
	 */
	public Message getMessage(String packageName, String type);
	
	public Message getChainedMessage(Message msg, String packageName);
}
