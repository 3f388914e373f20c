// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

public class TransactionAlreadyActiveException extends TransactionException {
	private static final long serialVersionUID = 1L;

	public TransactionAlreadyActiveException(String message) {
		super(message);
	}

	public TransactionAlreadyActiveException(Throwable cause) {
		super(cause);
	}

	public TransactionAlreadyActiveException(String message, Throwable cause) {
		super(message, cause);
	}
}
