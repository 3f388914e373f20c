/*
 * Runs the multi-region samples from their mains in child JVMs against three ticker regions that
 * are built fresh before each test and stopped after it, then reads each server's tables directly
 * to see where the rows landed. rows() reduces every server's ticker table to one line of
 * categories and counts, so the expected placement is a single string comparison; the sample's own
 * output serves as the assertion message. The accelerator test also creates its own test and log
 * tables on one server before running that sample.
 */
package com.ibm.agent.soliddb.samples.mregion;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.tool.solid.Child;

/**
 * The samples run from their mains through the CETA driver against the regions of TickerRegions.
 */
public class MultiRegionSamplesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private TickerRegions regions;

	@Before
	public void regions() throws Exception {
		// The children run in tmp's root because TickerRegions writes there the
		// ceta-jdbc-config.xml that the samples read from their working directory.
		regions = new TickerRegions(tmp.getRoot());
	}

	@After
	public void stop() {
		regions.stop();
	}

	private Connection connect(int i) throws Exception {
		return regions.connect(i);
	}

	/** category and count of the rows of each server's ticker table */
	private String rows() throws Exception {
		StringBuilder sb = new StringBuilder();
		// The loop is fixed at three servers, s0 to s2, matching the three regions.
		for (int i = 0; i < 3; i++) {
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
		// Ten rows are expected on each server, with the category being the region's own name.
		assertEquals(out, "s0: REGIONA=10\ns1: REGIONB=10\ns2: REGIONC=10\n", rows());
	}

	@Test
	public void regionKeySamplesSpreadTheirRowsByKey() throws Exception {
		// The three samples run one after another on the same regions without ticker being
		// cleared, so each expected string is the table contents after that sample.
		String out = Child.run(tmp.getRoot(), ListSample.class.getName());
		assertEquals(out, "s0: CATAA=10 CATBB=10\ns1: CATCC=10 CATDD=10\ns2: CATEE=10 CATFF=10\n", rows());
		out = Child.run(tmp.getRoot(), RangeSample.class.getName());
		assertEquals(out, "s0: CATAA=10 CATBB=10\ns1: CATCC=10 CATDD=10\ns2: CATEE=10 CATFF=10\n", rows());
		out = Child.run(tmp.getRoot(), HashSample.class.getName());
		// The hash sample pairs the categories differently from the list and range samples, for
		// example CATAA with CATDD on s0.
		assertEquals(out, "s0: CATAA=10 CATDD=10\ns1: CATCC=10 CATFF=10\ns2: CATBB=10 CATEE=10\n", rows());
	}

	@Test
	public void acceleratorSampleLogsEachRowOfTestInItsRegion() throws Exception {
		// Both tables are created only on s1, the server that joins at index 1, and the sample is
		// started with argument B.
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
			// The existing k1 entry at logid 4 gains a follow-up at 5, and k2 gets its first entry
			// at 1, each log text being name# followed by the logid.
			assertEquals(out, "k1 4 name#4\nk1 5 name#5\nk2 1 name#1\n", sb.toString());
		}
	}
}
