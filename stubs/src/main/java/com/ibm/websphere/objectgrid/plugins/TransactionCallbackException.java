// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

public class TransactionCallbackException extends com.ibm.websphere.objectgrid.ObjectGridException {
	private static final long serialVersionUID = 1L;

	public TransactionCallbackException(String message) {
		super(message);
	}

	public TransactionCallbackException(Throwable cause) {
		super(cause);
	}

	public TransactionCallbackException(String message, Throwable cause) {
		super(message, cause);
	}
}
