/*
 * Carries a checked TransactionException through code that may only throw unchecked exceptions;
 * getTransactionException gets it back from the cause.
 */
package com.ibm.agent.impl;

import com.ibm.agent.TransactionException;

public class TransactionRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 3905013140422772225L;

	public TransactionRuntimeException(TransactionException e) {
		super(e);
	}
	
	public TransactionException getTransactionException() {
		return (TransactionException)super.getCause();
	}
}
