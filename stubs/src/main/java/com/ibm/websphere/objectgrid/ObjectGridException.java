// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

public class ObjectGridException extends Exception {
	private static final long serialVersionUID = 1L;

	public ObjectGridException(String message) {
		super(message);
	}

	public ObjectGridException(Throwable cause) {
		super(cause);
	}

	public ObjectGridException(String message, Throwable cause) {
		super(message, cause);
	}
}
