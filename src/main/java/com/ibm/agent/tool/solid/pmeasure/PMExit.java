/*
 * Ends the run through the static PMeasure.exit; the tag and instance go unused.
 */
package com.ibm.agent.tool.solid.pmeasure;

/**
 * exit statement, terminates PMeasure
 *
 */
public class PMExit extends PMStatement {
	String tag;
	
	public PMExit(String tag) {
		this.tag = tag;
	}
	
	public void execute(PMeasure pm) {
		PMeasure.exit();
	}
}
