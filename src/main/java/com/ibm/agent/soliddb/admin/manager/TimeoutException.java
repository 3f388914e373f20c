package com.ibm.agent.soliddb.admin.manager;

/**
 * thrown when a NodeAgent does not reply in time
 */
public class TimeoutException extends Exception {
	private static final long serialVersionUID = 4311860371253829566L;

	public TimeoutException(String s) {
		super(s);
	}
}
