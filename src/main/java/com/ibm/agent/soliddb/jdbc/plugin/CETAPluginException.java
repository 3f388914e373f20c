/*
 * Checked exception type that only forwards message and cause to Exception through the four usual
 * constructor shapes.
 */
package com.ibm.agent.soliddb.jdbc.plugin;

public class CETAPluginException extends Exception {
	private static final long serialVersionUID = 821087681352643486L;

	public CETAPluginException() {
		super();
	}

	public CETAPluginException(String message) {
		super(message);
	}

	public CETAPluginException(String message, Throwable cause) {
		super(message, cause);
	}

	public CETAPluginException(Throwable cause) {
		super(cause);
	}
}
