/*
 * Adds the perfmon extension to the solidDB entry of the cluster config, starts a StatsServer, and
 * polls StatsClient -perfmon for solid1's executed-statement count. It reads the count once as a
 * baseline, runs eleven statements directly on solid1's solidDB, and then waits for the count to
 * rise by at least that many.
 */
package com.ibm.agent.stats.perfmon.extension;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.samples.SampleCluster;
import com.ibm.agent.stats.server.StatsClient;
import com.ibm.agent.tool.solid.Child;
import com.ibm.traja.jdbc.DriverCatalog;

/**
 * PerfMonStatsExtension on the solidDB server of conf/'s cluster: StatsClient -perfmon shows the statements its solidDB
 * executed, and they rise by those run on it.
 */
public class PerfMonStatsExtensionTest {
	/**
	 * The whole client output must match: the header line, then exactly one line for solid1 whose
	 * whole number is printed with ".0".
	 */
	private static final Pattern SHOWN = Pattern.compile("PerfMonStats\\nsolid1: (\\d+)\\.0\\n");

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void clientShowsTheStatementsTheSolidDBServerExecuted() throws Exception {
		String soliddb = "diskless=\"false\">";
		// The perfmon extensionref is placed right after the text that closes the solidDB
		// element's attributes. The definition, pointing at data source solidDB with a 300 ms
		// interval, goes in front of the closing extensions tag.
		SampleCluster cluster = new SampleCluster(tmp.getRoot(), "", soliddb, soliddb + "<extensionref name=\"perfmon\"/>", "</extensions>",
				"<extension name=\"perfmon\" class=\"" + PerfMonStatsExtension.class.getName() + "\">"
						+ "<property name=\"dataSourceRef\" value=\"solidDB\"/><property name=\"interval\" value=\"300\"/></extension></extensions>");
		Process server = null;
		try {
			int port = SampleCluster.freePort();
			server = cluster.statsServer(port);
			// A minimum of -1 accepts any shown value, so this call just takes the baseline.
			long before = executed(port, -1);
			// solidDB's own listen port is taken from the solid.ini in solid1's directory.
			Matcher listen = Pattern.compile("Listen = tcp (\\d+)").matcher(Files.readString(new File(cluster.solidDir, "solid.ini").toPath()));
			assertTrue(listen.find());
			String url = "jdbc:solid://localhost:" + listen.group(1) + "/dba/dba";
			DriverCatalog.loadDriver(url);
			try (Connection con = DriverManager.getConnection(url)) {
				con.createStatement().execute("CREATE TABLE t (id INT)");
				PreparedStatement ps = con.prepareStatement("INSERT INTO t VALUES (?)");
				for (int i = 0; i < 10; i++) {
					ps.setInt(1, i);
					ps.executeUpdate();
				}
			}
			// One CREATE and ten INSERTs make 11 executions, so with a baseline of 40 this waits
			// for 51 or more.
			executed(port, before + 11);
		} finally {
			if (server != null) {
				server.destroy();
				server.waitFor();
			}
			cluster.stop();
		}
	}

	/** SQLExecute of solid1 as StatsClient -perfmon shows it, once it is at least min */
	private long executed(int port, long min) throws Exception {
		String shown = "";
		for (int i = 0; i < 100; i++) {
			shown = Child.run(tmp.getRoot(), StatsClient.class.getName(), "-JMXServicePort", "" + port, "-perfmon");
			Matcher m = SHOWN.matcher(shown);
			if (m.matches() && Long.parseLong(m.group(1)) >= min) {
				return Long.parseLong(m.group(1));
			}
			Thread.sleep(200);
		}
		throw new AssertionError(shown);
	}
}
