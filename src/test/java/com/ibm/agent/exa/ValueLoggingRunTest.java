package com.ibm.agent.exa;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ExaRunTest's region with ValueLoggingAccelerator on the container's replicator: the change goes
 * to the value-logging server (sync mode) that runs on the solidDB primary.
 */
public class ValueLoggingRunTest {

	@BeforeClass
	public static void startCluster() throws Exception {
		ExaRunTest.startCluster("<accelerator class=\"com.ibm.agent.exa.replicate.accelerator.ValueLoggingAccelerator\"/>", "valuelogging");
	}

	@AfterClass
	public static void stopCluster() {
		ExaRunTest.stopCluster();
	}

	/** A handler's change to an agent's entity reaches the database through ValueLoggingServer. */
	@Test
	public void replicate() throws Exception {
		new ExaRunTest().replicate();
	}
}
