package com.ibm.agent.objectcache.og;

import static com.ibm.agent.soliddb.samples.SampleCluster.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Runs the README's start line with conf/objectgrid.xml: the grid server loads the project's plug-ins, and the
 * agent server's boot stops at the licence check because no ceta.lic is in the working directory.
 */
public class ClusterStartTest {
	@Test
	public void startLoadsThePlugInsAndStopsAtTheLicenceCheck() throws Exception {
		assertFalse("no licence file is shipped", new File("ceta.lic").exists());
		File out = File.createTempFile("start", ".log");
		out.deleteOnExit();
		String classpath = new File("target/classes").getAbsolutePath() + File.pathSeparator + new File("target/lib/*").getAbsolutePath();
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				classpath, "com.ibm.websphere.objectgrid.server.ServerMain", "-descriptor",
				"conf/objectgrid.xml", "-port", Integer.toString(freePort()), "-jmxPort", Integer.toString(freePort()));
		pb.redirectErrorStream(true).redirectOutput(out);
		Process p = pb.start();
		assertTrue("the server stops by itself", p.waitFor(60, TimeUnit.SECONDS));
		String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertTrue(log, log.contains("IonianOGEventListener#initialize"));
		assertTrue(log, log.contains("CET00074I [-] INFO: AgentServerBoot#<init>"));
		assertTrue(log, log.contains("(ceta.lic) was not found"));
		assertEquals(log, 255, p.exitValue());
	}
}
