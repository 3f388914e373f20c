package com.ibm.agent.soliddb.samples.mregion;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.h2.tools.Server;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.region.RegionLayout;
import com.ibm.agent.soliddb.jdbc.SolidDBServers;
import com.ibm.agent.tool.solid.Child;

/**
 * The samples run from their mains through the CETA driver (ceta-jdbc-config.xml in their working directory) against
 * regions REGIONA, REGIONB and REGIONC, each with one solidDB server holding table ticker.
 */
public class MultiRegionSamplesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final List<Server> servers = new ArrayList<Server>();
	private RegionLayout layout;

	@Before
	public void regions() throws Exception {
		layout = new RegionLayout(1, 0, 0, "REGIONA", "REGIONB", "REGIONC");
		for (int i = 0; i < 3; i++) {
			Server server = SolidDBServers.start("s" + i);
			servers.add(server);
			layout.join("s" + i, i, server.getPort());
			try (Connection con = connect(i); Statement st = con.createStatement()) {
				st.execute("CREATE TABLE ticker (stockid INT, stockname VARCHAR(32), category VARCHAR(32), price INT)");
			}
		}
		String text = new String(Files.readAllBytes(new File("conf/ceta-jdbc-config.xml").toPath()), StandardCharsets.UTF_8);
		Files.write(new File(tmp.getRoot(), "ceta-jdbc-config.xml").toPath(),
				text.replace("localhost:2809", layout.catalog).replace("</jdbc-config>", "<datasource name=\"DBConnectionB\" "
						+ "driver=\"com.ibm.agent.soliddb.jdbc.driver.CETADriver\" url=\"jdbc:ceta://" + layout.catalog + "/primary\">"
						+ "<property name=\"user\" value=\"dba\"/><property name=\"password\" value=\"dba\"/>"
						+ "<property name=\"region\" value=\"REGIONB\"/></datasource></jdbc-config>").getBytes(StandardCharsets.UTF_8));
	}

	@After
	public void stop() {
		for (Server s : servers) {
			s.stop();
		}
		layout.stop();
	}

	private Connection connect(int i) throws Exception {
		return DriverManager.getConnection(SolidDBServers.url(servers.get(i)));
	}

	/** category and count of the rows of each server's ticker table */
	private String rows() throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < servers.size(); i++) {
			try (Connection con = connect(i); ResultSet rs = con.createStatement()
					.executeQuery("SELECT category, COUNT(*) FROM ticker GROUP BY category ORDER BY category")) {
				sb.append("s").append(i).append(":");
				while (rs.next()) {
					sb.append(" ").append(rs.getString(1)).append("=").append(rs.getInt(2));
				}
				sb.append("\n");
			}
		}
		return sb.toString();
	}

	@Test
	public void regionSampleFillsEachRegion() throws Exception {
		String out = Child.run(tmp.getRoot(), RegionSample.class.getName());
		assertEquals(out, "s0: REGIONA=10\ns1: REGIONB=10\ns2: REGIONC=10\n", rows());
	}

	@Test
	public void regionKeySamplesSpreadTheirRowsByKey() throws Exception {
		String out = Child.run(tmp.getRoot(), ListSample.class.getName());
		assertEquals(out, "s0: CATAA=10 CATBB=10\ns1: CATCC=10 CATDD=10\ns2: CATEE=10 CATFF=10\n", rows());
		out = Child.run(tmp.getRoot(), RangeSample.class.getName());
		assertEquals(out, "s0: CATAA=10 CATBB=10\ns1: CATCC=10 CATDD=10\ns2: CATEE=10 CATFF=10\n", rows());
		out = Child.run(tmp.getRoot(), HashSample.class.getName());
		assertEquals(out, "s0: CATAA=10 CATDD=10\ns1: CATCC=10 CATFF=10\ns2: CATBB=10 CATEE=10\n", rows());
	}

	@Test
	public void acceleratorSampleLogsEachRowOfTestInItsRegion() throws Exception {
		try (Connection con = connect(1); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE test (pkey VARCHAR(10), name VARCHAR(10), count INT, logid INT, partition VARCHAR(10), valid INT)");
			st.execute("CREATE TABLE log (pkey VARCHAR(10), logid INT, log VARCHAR(20), partition VARCHAR(10), valid INT)");
			st.execute("INSERT INTO test VALUES ('k1', 'a', 1, 0, 'P#0', 0), ('k2', 'b', 2, 0, 'P#0', 0)");
			st.execute("INSERT INTO log VALUES ('k1', 4, 'name#4', 'P#0', 0)");
		}
		String out = Child.run(tmp.getRoot(), com.ibm.agent.soliddb.samples.accelerator.AcceleratorTest.class.getName(), "B");
		try (Connection con = connect(1); ResultSet rs = con.createStatement().executeQuery("SELECT pkey, logid, log FROM log ORDER BY pkey, logid")) {
			StringBuilder sb = new StringBuilder();
			while (rs.next()) {
				sb.append(rs.getString(1)).append(" ").append(rs.getInt(2)).append(" ").append(rs.getString(3)).append("\n");
			}
			assertEquals(out, "k1 4 name#4\nk1 5 name#5\nk2 1 name#1\n", sb.toString());
		}
	}
}
