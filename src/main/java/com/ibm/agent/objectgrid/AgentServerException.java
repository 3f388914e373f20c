package com.ibm.agent.objectgrid;

/**
 * AgentServerException might be thrown when an failure is occurred.
 * 
 */
public class AgentServerException extends Exception {

	private static final long serialVersionUID = -4410703081771503905L;

	/**
	 * Carries only a message. Causes are passed in as their message text.
	 */
	public AgentServerException(String message) {
		super(message);
	}
}
