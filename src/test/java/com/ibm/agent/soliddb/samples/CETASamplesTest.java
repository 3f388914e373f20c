package com.ibm.agent.soliddb.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.region.RegionLayout;
import com.ibm.agent.soliddb.jdbc.SolidDBServers;
import com.ibm.agent.soliddb.samples.accelerator.AcceleratorTest;
import com.ibm.agent.soliddb.samples.mregion.HashSample;
import com.ibm.agent.soliddb.samples.mregion.ListSample;
import com.ibm.agent.soliddb.samples.mregion.RangeSample;
import com.ibm.agent.soliddb.samples.mregion.RegionSample;
import com.ibm.agent.soliddb.samples.ticker.SelectViewApplication;
import com.ibm.agent.soliddb.samples.ticker.UpdateViewApplication;

/**
 * The samples that reach the solidDB servers of regions REGIONA, REGIONB and REGIONC through the CETA driver, run
 * from a directory holding conf/ceta-jdbc-config.xml on the test's catalog.
 */
public class CETASamplesTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final List<Server> servers = new ArrayList<Server>();
	private static RegionLayout layout;
	/** The X server the windows of the ticker applications open on. */
	private static Process xvfb;
	private static String display;

	@BeforeClass
	public static void start() throws Exception {
		layout = new RegionLayout(1, 0, 0, "REGIONA", "REGIONB", "REGIONC");
		for (String name : new String[] { "a", "b", "c" }) {
			Server server = SolidDBServers.start(name);
			servers.add(server);
			layout.join(name, servers.size() - 1, server.getPort());
			sql(server, "CREATE TABLE ticker (stockid INT, stockname VARCHAR(32), category VARCHAR(32), price INT)",
					"CREATE TABLE test (pkey VARCHAR(32), name VARCHAR(32), count INT, logid INT, partition VARCHAR(32), valid INT)",
					"CREATE TABLE log (pkey VARCHAR(32), logid INT, log VARCHAR(32), partition VARCHAR(32), valid INT)");
		}
		String config = new String(Files.readAllBytes(new File("conf/ceta-jdbc-config.xml").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(tmp.getRoot(), "ceta-jdbc-config.xml").toPath(),
				config.replace("localhost:2809", layout.catalog).getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stop() {
		if (xvfb != null) {
			xvfb.destroyForcibly();
		}
		for (Server s : servers) {
			s.stop();
		}
		if (layout != null) {
			layout.stop();
		}
	}

	private static void sql(Server server, String... statements) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/solid",
				SolidDBServers.USER, SolidDBServers.USER); Statement st = con.createStatement()) {
			for (String s : statements) {
				st.execute(s);
			}
		}
	}

	/** Per server a, b, c: the stock names of its ticker rows, one per ten-row block, as "AA BB ...". */
	private static String tickers() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (Server server : servers) {
			try (Connection con = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/solid",
					SolidDBServers.USER, SolidDBServers.USER); Statement st = con.createStatement()) {
				ResultSet rs = st.executeQuery("SELECT LEFT(stockname, 2), COUNT(*) FROM ticker GROUP BY LEFT(stockname, 2) ORDER BY 1");
				while (rs.next()) {
					assertEquals(10, rs.getInt(2));
					sb.append(rs.getString(1)).append(' ');
				}
			}
			sb.append('|');
		}
		return sb.toString();
	}

	private static Object value(Server server, String sql) throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + server.getPort() + "/solid",
				SolidDBServers.USER, SolidDBServers.USER); Statement st = con.createStatement()) {
			ResultSet rs = st.executeQuery(sql);
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Waits up to 20 seconds until each server answers the query with its value. */
	private static void await(String sql, Object... values) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		for (int i = 0; i < values.length; i++) {
			while (!values[i].equals(value(servers.get(i), sql)) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertEquals(sql, values[i], value(servers.get(i), sql));
		}
	}

	/** Starts a windowed sample in its own JVM on the test's X server; its output goes to out. */
	private static Process window(File out, Class<?> sample, String... args) throws Exception {
		if (xvfb == null) {
			xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").redirectErrorStream(false).start();
			display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
		}
		List<String> cmd = new ArrayList<String>(List.of("java", "-cp", System.getProperty("java.class.path"), sample.getName()));
		cmd.addAll(List.of(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).redirectOutput(out);
		pb.environment().put("DISPLAY", display);
		return pb.start();
	}

	private static String run(Class<?> sample, String... args) throws Exception {
		return SampleCluster.run(tmp.getRoot(), sample.getName(), args);
	}

	@Test
	public void regionSampleWritesEachRegionAndReadsItBack() throws Exception {
		String out = run(RegionSample.class);
		assertTrue(out, out.contains("109:BB#9:REGIONB:100"));
		assertEquals("AA |BB |CC |", tickers());
	}

	@Test
	public void hashSampleSpreadsTheCategoriesByHash() throws Exception {
		run(HashSample.class);
		assertEquals("AA DD |CC FF |BB EE |", tickers());
	}

	@Test
	public void listSamplePutsTheCategoriesInTheirListedRegions() throws Exception {
		run(ListSample.class);
		assertEquals("AA BB |CC DD |EE FF |", tickers());
	}

	@Test
	public void rangeSamplePutsTheStockIdsInTheirRanges() throws Exception {
		run(RangeSample.class);
		assertEquals("AA BB |CC DD |EE FF |", tickers());
	}

	@Test
	public void acceleratorTestLogsEachRowOfTest() throws Exception {
		sql(servers.get(0), "DELETE FROM test", "DELETE FROM log", "INSERT INTO test VALUES ('k1', 'one', 1, 0, 'P#0', 1), ('k2', 'two', 2, 0, 'P#0', 1)",
				"INSERT INTO log VALUES ('k2', 4, 'name#4', 'P#0', 0)");
		// the argument is appended to the data source name: URL parameters
		String out = run(AcceleratorTest.class, ";region=REGIONA");
		assertTrue(out, out.contains("data has been created"));
		assertTrue(out, out.contains("read data:k1/1/name#1/P#0/0"));
		assertTrue(out, out.contains("read data:k2/5/name#5/P#0/0"));
	}

	@Test
	public void updateViewApplicationFillsTheMasterAndSetsNewPrices() throws Exception {
		sql(servers.get(0), "DELETE FROM ticker");
		File out = tmp.newFile();
		Process p = window(out, UpdateViewApplication.class, "-url:jdbc:solid://localhost:" + servers.get(0).getPort(), "-user:dba", "-pass:dba");
		try {
			// the 1000 rows come with the first round's new price, then every 2 seconds another one
			await("SELECT COUNT(*) FROM ticker WHERE price <> 10 HAVING COUNT(DISTINCT price) = 1", 1000L);
			assertTrue(p.isAlive());
		} finally {
			p.destroyForcibly();
		}
		String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(log, "", log);
	}

	@Test
	public void selectViewApplicationShowsTwoConnectionsToEachRegion() throws Exception {
		File out = tmp.newFile();
		Process p = window(out, SelectViewApplication.class, "-url:jdbc:ceta:primary", "-region:REGIONA,REGIONB", "-client:2",
				"-user:dba", "-pass:dba", "-catalog:" + layout.catalog);
		try {
			String others = "SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS WHERE SESSION_ID <> SESSION_ID()";
			await(others, 2L, 2L, 0L);
			// each view selects the table every 2 seconds
			Thread.sleep(2500);
			assertTrue(p.isAlive());
		} finally {
			p.destroyForcibly();
		}
		String log = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		assertEquals(log, "", log);
	}
}
