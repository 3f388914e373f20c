// Stand-in for the data grid's API (com.ibm.websphere.objectgrid); only the members this project calls.
package com.ibm.websphere.objectgrid.datagrid;

import java.io.Serializable;

/** The result for a key whose agent call failed. */
public class EntryErrorValue implements Serializable {
	private static final long serialVersionUID = 1L;

	private final Throwable exception;

	public EntryErrorValue(Throwable exception) {
		this.exception = exception;
	}

	public Throwable getException() {
		return exception;
	}

	public String toString() {
		return "EntryErrorValue[" + exception + "]";
	}
}
