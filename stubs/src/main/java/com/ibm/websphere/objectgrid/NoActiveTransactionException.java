// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

public class NoActiveTransactionException extends TransactionException {
	private static final long serialVersionUID = 1L;

	public NoActiveTransactionException(String message) {
		super(message);
	}

	public NoActiveTransactionException(Throwable cause) {
		super(cause);
	}

	public NoActiveTransactionException(String message, Throwable cause) {
		super(message, cause);
	}
}
