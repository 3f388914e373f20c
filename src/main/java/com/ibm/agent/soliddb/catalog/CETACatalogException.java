/*
 * Checked exception built from a message string alone, with no cause.
 */
package com.ibm.agent.soliddb.catalog;

public class CETACatalogException extends Exception {
	private static final long serialVersionUID = -6629310722159759454L;
	
	public CETACatalogException (String s) {
		super(s);
	}
}
