// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.security.plugins;

public class ExpiredCredentialException extends com.ibm.websphere.objectgrid.security.ObjectGridSecurityException {
	private static final long serialVersionUID = 1L;

	public ExpiredCredentialException(String message) {
		super(message);
	}

	public ExpiredCredentialException(Throwable cause) {
		super(cause);
	}

	public ExpiredCredentialException(String message, Throwable cause) {
		super(message, cause);
	}
}
