package com.ibm.agent.soliddb.samples.ticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.samples.mregion.TickerRegions;

/**
 * The ticker applications with windows, each in its own JVM on an X server of the test's own (Xvfb), against the
 * regions of TickerRegions.
 */
public class TickerViewsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TickerRegions regions;
	private final List<Process> processes = new ArrayList<Process>();

	@Before
	public void regions() throws Exception {
		regions = new TickerRegions(tmp.getRoot());
	}

	@After
	public void stop() {
		for (Process p : processes) {
			p.destroyForcibly();
		}
		regions.stop();
	}

	private Object value(int server, String sql) throws Exception {
		try (Connection con = regions.connect(server); Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery(sql);
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Waits up to 20 seconds until the servers s0, s1 ... answer the query with these values. */
	private void await(String sql, Object... values) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (int i = 0; i < values.length; i++) {
			while (!values[i].equals(value(i, sql)) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertEquals(sql, values[i], value(i, sql));
		}
	}

	/** Starts the application on a new X server; its output goes to out. */
	private Process window(File out, Class<?> app, String... args) throws Exception {
		Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
		processes.add(xvfb);
		String display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
		List<String> cmd = new ArrayList<String>(List.of("java", "-cp", System.getProperty("java.class.path"), app.getName()));
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("DISPLAY", display);
		Process p = pb.start();
		processes.add(0, p);
		return p;
	}

	@Test
	public void updateViewApplicationFillsTheMasterAndSetsNewPrices() throws Exception {
		File out = tmp.newFile();
		Process p = window(out, UpdateViewApplication.class, "-url:jdbc:solid://localhost:" + regions.servers.get(0).getPort(),
				"-user:dba", "-pass:dba");
		// the 1000 rows come with the first round's new price, then every 2 seconds another one
		await("SELECT COUNT(*) FROM ticker WHERE price <> 10 HAVING COUNT(DISTINCT price) = 1", 1000L);
		assertTrue(p.isAlive());
		String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(log, "", log);
	}

	@Test
	public void selectViewApplicationShowsTwoConnectionsToEachRegion() throws Exception {
		File out = tmp.newFile();
		Process p = window(out, SelectViewApplication.class, "-url:jdbc:ceta:primary", "-region:REGIONA,REGIONB", "-client:2",
				"-user:dba", "-pass:dba", "-catalog:" + regions.layout.catalog);
		await("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID <> SESSION_ID()", 2L, 2L, 0L);
		// each view selects the table every 2 seconds
		Thread.sleep(2500);
		assertTrue(p.isAlive());
		String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(log, "", log);
	}
}
