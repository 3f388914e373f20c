package com.ibm.agent.exa;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ExaRunTest's region with OpeLoggingAccelerator for AddPoints on the container's replicator: the
 * operation goes to the operation-logging server on the solidDB primary, whose handler writes it.
 */
public class OpeLoggingRunTest {

	@BeforeClass
	public static void startCluster() throws Exception {
		ExaRunTest.startCluster("<accelerator class=\"com.ibm.agent.exa.replicate.accelerator.OpeLoggingAccelerator\">"
				+ "<property name=\"message\" value=\"AddPoints\"/></accelerator>", "opelogging");
	}

	@AfterClass
	public static void stopCluster() {
		ExaRunTest.stopCluster();
	}

	/** AddPoints reaches the database through OpeLoggingServer's handler. */
	@Test
	public void replicate() throws Exception {
		new ExaRunTest().replicate();
	}
}
