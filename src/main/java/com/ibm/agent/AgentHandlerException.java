package com.ibm.agent;

/**
 * <code>AgentHandlerException</code>: The exception thrown when an agent message handler cannot handle a message
 * 
 */
public class AgentHandlerException extends java.lang.Exception {
	private static final long serialVersionUID = 8287444186051097113L;
	
	/**
	 * Keeps the cause so the handler's original Throwable stays reachable.
	 */
	public AgentHandlerException(String message, Throwable e) {
		super(message, e);
	}
	
	public AgentHandlerException(Throwable e) {
		super(e);
	}
}
