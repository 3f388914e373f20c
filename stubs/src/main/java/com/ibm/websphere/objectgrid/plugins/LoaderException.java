// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.plugins;

public class LoaderException extends com.ibm.websphere.objectgrid.ObjectGridException {
	private static final long serialVersionUID = 1L;

	public LoaderException(String message) {
		super(message);
	}

	public LoaderException(Throwable cause) {
		super(cause);
	}

	public LoaderException(String message, Throwable cause) {
		super(message, cause);
	}
}
