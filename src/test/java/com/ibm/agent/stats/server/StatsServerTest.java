/*
 * Brings up the ticker regions, then runs RegionSample in a child JVM with statement statistics
 * enabled. It starts a StatsServer on the regions' catalog and polls StatsClient -jdbcstats until
 * that lists three servers, then sends -stop and expects the server to exit within 20 seconds. If
 * the test fails earlier, the @After method destroys the server and stops the regions.
 */
package com.ibm.agent.stats.server;

import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.samples.mregion.RegionSample;
import com.ibm.agent.soliddb.samples.mregion.TickerRegions;
import com.ibm.agent.tool.solid.Child;

public class StatsServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TickerRegions regions;
	private Process server;

	@Before
	public void regions() throws Exception {
		regions = new TickerRegions(tmp.getRoot());
	}

	@After
	public void stop() throws Exception {
		if (server != null) {
			server.destroy();
			server.waitFor();
		}
		regions.stop();
	}

	@Test
	public void clientShowsTheStatementTimesOfEachServerThenStopsTheServer() throws Exception {
		// a CETA JDBC client writing its statement statistics
		String out = Child.run(Child.java(tmp.getRoot(), new String[] { "-Dceta.stats.statement.interval=1" }, RegionSample.class.getName()));
		// Only confirms that the sample ran through to this REGIONC line.
		assertTrue(out, out.contains("209:CC#9:REGIONC:100"));
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		server = Child.java(tmp.getRoot(), StatsServer.class.getName(), "-catalogServiceEndpoints", regions.layout.catalog, "-interval",
				"200", "-JMXServicePort", "" + port).redirectOutput(tmp.newFile("server.log")).start();
		String shown = "";
		// The pattern requires the header followed by exactly three "sN: number" lines; it is
		// polled up to 100 times, 200 ms apart.
		for (int i = 0; i < 100 && !shown.matches("(?s)JDBCStats\\ns\\d: \\d+\\ns\\d: \\d+\\ns\\d: \\d+\\n"); i++) {
			Thread.sleep(200);
			shown = Child.run(tmp.getRoot(), StatsClient.class.getName(), "-JMXServicePort", "" + port, "-jdbcstats");
		}
		assertTrue(shown, shown.matches("(?s)JDBCStats\\ns\\d: \\d+\\ns\\d: \\d+\\ns\\d: \\d+\\n"));
		// The pattern accepts any digit, so this check pins the three lines to s0, s1 and s2.
		assertTrue(shown, shown.contains("s0: ") && shown.contains("s1: ") && shown.contains("s2: "));
		Child.run(tmp.getRoot(), StatsClient.class.getName(), "-JMXServicePort", "" + port, "-stop");
		// waitFor with a timeout returns false if the process is still running, which fails the
		// assertion.
		assertTrue(server.waitFor(20, TimeUnit.SECONDS));
	}
}
