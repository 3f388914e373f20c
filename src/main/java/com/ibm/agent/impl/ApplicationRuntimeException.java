package com.ibm.agent.impl;

/**
 * Unchecked wrapper of a failure raised by application code, such as a resolver.
 */
public class ApplicationRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 6220583342875204877L;

	public ApplicationRuntimeException(Throwable cause) {
		super(cause);
	}
}
