// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid;

public class UndefinedMapException extends ObjectGridException {
	private static final long serialVersionUID = 1L;

	public UndefinedMapException(String message) {
		super(message);
	}

	public UndefinedMapException(Throwable cause) {
		super(cause);
	}

	public UndefinedMapException(String message, Throwable cause) {
		super(message, cause);
	}
}
