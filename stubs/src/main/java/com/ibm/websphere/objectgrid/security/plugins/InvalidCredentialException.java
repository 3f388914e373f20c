// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security.plugins;

public class InvalidCredentialException extends com.ibm.websphere.objectgrid.security.ObjectGridSecurityException {
	private static final long serialVersionUID = 1L;

	public InvalidCredentialException(String message) {
		super(message);
	}

	public InvalidCredentialException(Throwable cause) {
		super(cause);
	}

	public InvalidCredentialException(String message, Throwable cause) {
		super(message, cause);
	}
}
