// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

public class ConnectException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public ConnectException(String message) {
		super(message);
	}

	public ConnectException(Throwable cause) {
		super(cause);
	}

	public ConnectException(String message, Throwable cause) {
		super(message, cause);
	}
}
