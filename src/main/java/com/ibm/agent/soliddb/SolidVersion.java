/*
 * Fills in the version number and names for this edition, then lets the base Version class build
 * its info from them.
 */
package com.ibm.agent.soliddb;

import com.ibm.agent.impl.Version;

public class SolidVersion extends Version {

	@Override
	protected void makeInfo() {
		// only implement these fields.
		date = "20111031";
		majorVersion = "4";
		minorVersion = "1";
		name = "AFDG";
		longName = "Agent Framework for DataGrid base edition";
		super.makeInfo();
	}
}
