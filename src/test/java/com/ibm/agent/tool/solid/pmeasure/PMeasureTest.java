/*
 * Runs PMeasure in child JVMs on script files written to the temporary folder. The first test runs
 * against H2 while a separate LogServer process receives the script's output over a socket and
 * writes it to a file. The second checks timestamp arithmetic under a non-UTC time zone. The third
 * uses the TickerRegions catalog three ways (direct, through the CETA driver, and with the viewer
 * window on a private Xvfb display), and after each run it records the ticker row count on every
 * server.
 */
package com.ibm.agent.tool.solid.pmeasure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.samples.mregion.TickerRegions;
import com.ibm.agent.tool.solid.Child;
import com.ibm.agent.tool.solid.pmeasure.logserver.LogServer;

public class PMeasureTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsAScriptAgainstADatabaseAndLogsToTheLogServer() throws Exception {
		File script = tmp.newFile("load.pm");
		// The ITERATE block runs a BEGIN/END transaction three times, which gives #ofTan:3 in the
		// STAT line. The count query result is then copied into %n and printed as rows=3.
		Files.write(script.toPath(), Arrays.asList("# three inserts, one a transaction", "%id:INT 1", "%k:STRINGKEY @4",
				"%n:INT 0", "EXEC create table item (id int primary key, k varchar(10))", "BEGIN ITERATE: 3 AS $1", "BEGIN",
				"EXEC insert into item values (%id, %k)", "END", "ADD 1 TO %id", "ADD 1 TO %k", "END ITERATE", "STAT inserted",
				"EXECQUERY %r select count(*) from item", "NEXTROW %r", "GETCOL 1 FROM %r TO %n", "PRINT rows=%n"));
		File log = new File(tmp.getRoot(), "pm.log");
		int port;
		// Binding port 0 picks a free port. The socket is closed at once so that LogServer can
		// bind that port.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Process logServer = Child.java(tmp.getRoot(), LogServer.class.getName(), "-port:" + port, "-file:" + log.getPath()).start();
		try {
			// Polls every 100 ms until the log server accepts a connection. The 102nd failure (i =
			// 101) is rethrown, which is roughly ten seconds.
			for (int i = 0;; i++) {
				try (Socket s = new Socket("localhost", port)) {
					break;
				} catch (Exception e) {
					if (i > 100) throw e;
					Thread.sleep(100);
				}
			}
			String url = "jdbc:h2:" + new File(tmp.getRoot(), "db").getPath();
			String out = Child.run(tmp.getRoot(), PMeasure.class.getName(), url, "-driver:org.h2.Driver", "-f:" + script.getPath(),
					"-logging:true", "-logport:" + port);
			String text = "";
			// The log file fills asynchronously, so it is reread every 50 ms, up to 100 times,
			// until the PRINT line has arrived.
			for (int i = 0; i < 100 && !text.contains("rows="); i++) {
				Thread.sleep(50);
				text = new String(Files.readAllBytes(log.toPath()));
			}
			// Each logged line starts with a bracketed tag ending in ":0". The STAT line must come
			// before rows=3.
			assertTrue(out + text, text.matches("(?s)\\[.+:0\\] inserted: current:\\d+ elapsed:\\d+ #ofTan:3 tps:.*\\n\\[.+:0\\] rows=3\\s*"));
			try (Connection con = DriverManager.getConnection(url, "cetaadmin", "cetaadmin");
					ResultSet rs = con.createStatement().executeQuery("select k from item order by id")) {
				StringBuilder keys = new StringBuilder();
				while (rs.next()) {
					keys.append(rs.getString(1)).append(' ');
				}
				// These are the three keys the script's ADD steps produced for ids 1 to 3.
				assertEquals("0000 0001 0011 ", keys.toString());
			}
		} finally {
			// Destroying the log server and waiting for it releases its port and file before the
			// folder is deleted.
			logServer.destroy();
			logServer.waitFor();
		}
	}

	/** A timestamp added or subtracted is a length of time from 1970-01-01 00:00:00, in any time zone. */
	@Test
	public void addsAndSubtractsATimestampAsALengthOfTime() throws Exception {
		File script = tmp.newFile("time.pm");
		// With the offsets taken as lengths of time, 03:04:05 plus five minutes gives 03:09:05,
		// and then minus one hour gives 02:09:05.
		Files.write(script.toPath(), Arrays.asList("%t:TIMESTAMP 2026-01-02 03:04:05", "ADD 1970-01-01 00:05:00 TO %t",
				"PRINT t=%t", "SUB 1970-01-01 01:00:00 FROM %t", "PRINT t=%t"));
		// Tokyo is a non-UTC zone, so reading the 1970 values as local times would move both
		// results.
		String out = Child.run(Child.java(tmp.getRoot(), new String[] { "-Duser.timezone=Asia/Tokyo" }, PMeasure.class.getName(),
				"jdbc:h2:" + new File(tmp.getRoot(), "db").getPath(), "-driver:org.h2.Driver", "-f:" + script.getPath()));
		assertTrue(out, out.contains("t=2026-01-02 03:09:05.0") && out.contains("t=2026-01-02 02:09:05.0"));
	}

	@Test
	public void runsTheScriptOnThePrimariesOfTheCatalogsRegions() throws Exception {
		TickerRegions regions = new TickerRegions(tmp.getRoot());
		try {
			File script = tmp.newFile("insert.pm");
			Files.write(script.toPath(), Arrays.asList("%id:INT 7", "BEGIN", "EXEC insert into ticker values (%id, 'a', 'c', 1)", "END"));
			// -region:REGIONA:REGIONC runs the script on both regions' primaries. The result "101"
			// is the count for servers 0, 1 and 2 in that order.
			String out = Child.run(tmp.getRoot(), PMeasure.class.getName(), "-catalog:" + regions.layout.catalog, "-region:REGIONA:REGIONC",
					"-user:dba", "-password:dba", "-f:" + script.getPath());
			assertEquals(out, "101", counts(regions));
			// through the CETA driver, its connection naming the region's server
			out = Child.run(tmp.getRoot(), PMeasure.class.getName(), "-catalog:" + regions.layout.catalog, "-ceta:jdbc:ceta://"
					+ regions.layout.catalog + "/primary", "-region:REGIONB", "-user:dba", "-password:dba", "-f:" + script.getPath());
			assertEquals(out, "111", counts(regions));
			// with its viewer window, on an X server of the test's own
			Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-nolisten", "tcp").start();
			try {
				String display = ":" + new BufferedReader(new InputStreamReader(xvfb.getInputStream())).readLine();
				ProcessBuilder pb = Child.java(tmp.getRoot(), PMeasure.class.getName(), "-catalog:" + regions.layout.catalog,
						"-region:REGIONA:REGIONC", "-user:dba", "-password:dba", "-f:" + script.getPath(), "-v", "-title:load");
				pb.environment().put("DISPLAY", display);
				out = Child.run(pb);
			} finally {
				xvfb.destroy();
				xvfb.waitFor();
			}
			// The viewer run adds one row each to servers 0 and 2, giving "212". The check for
			// "Exception" catches errors printed to the output that did not fail the run.
			assertEquals(out, "212", counts(regions));
			assertFalse(out, out.contains("Exception"));
		} finally {
			regions.stop();
		}
	}

	/**
	 * Appends each server's count for servers 0, 1 and 2 as digits. For example, counts 2, 1 and 2
	 * give "212". The result reads unambiguously only while every count stays below 10.
	 */
	private static String counts(TickerRegions regions) throws Exception {
		String counts = "";
		for (int i = 0; i < 3; i++) {
			try (Connection con = regions.connect(i); ResultSet rs = con.createStatement().executeQuery("select count(*) from ticker")) {
				rs.next();
				counts += rs.getInt(1);
			}
		}
		return counts;
	}
}
