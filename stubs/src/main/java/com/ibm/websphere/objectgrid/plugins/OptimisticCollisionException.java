// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

public class OptimisticCollisionException extends LoaderException {
	private static final long serialVersionUID = 1L;

	public OptimisticCollisionException(String message) {
		super(message);
	}

	public OptimisticCollisionException(Throwable cause) {
		super(cause);
	}

	public OptimisticCollisionException(String message, Throwable cause) {
		super(message, cause);
	}
}
