// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security;

public class ObjectGridSecurityException extends com.ibm.websphere.objectgrid.ObjectGridException {
	private static final long serialVersionUID = 1L;

	public ObjectGridSecurityException(String message) {
		super(message);
	}

	public ObjectGridSecurityException(Throwable cause) {
		super(cause);
	}

	public ObjectGridSecurityException(String message, Throwable cause) {
		super(message, cause);
	}
}
