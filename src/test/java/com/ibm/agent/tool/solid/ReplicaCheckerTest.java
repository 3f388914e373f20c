/*
 * Runs ReplicaChecker in a child JVM through Child.run against H2 file databases built in the
 * temporary folder, and checks the lines it prints. The first test builds two databases that
 * differ in one ITEM name and in the NOTE row count, then runs a count check file and a deep row
 * check (-d). The second test starts TickerRegions servers and has the checker find REGIONB's
 * primary through the catalog. Each setup connection is closed before the child starts, because an
 * embedded H2 file database stays locked while another process has it open.
 */
package com.ibm.agent.tool.solid;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.samples.mregion.TickerRegions;

public class ReplicaCheckerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void comparesCountsAndRowsOfTwoDatabases() throws Exception {
		String a = "jdbc:h2:" + new File(tmp.getRoot(), "a").getPath();
		String b = "jdbc:h2:" + new File(tmp.getRoot(), "b").getPath();
		for (String url : new String[] { a, b }) {
			try (Connection con = DriverManager.getConnection(url); Statement st = con.createStatement()) {
				st.execute("CREATE TABLE ITEM (ID INT PRIMARY KEY, NAME VARCHAR(32))");
				st.execute("CREATE TABLE NOTE (TEXT VARCHAR(100))");
				// The == test works because url is the same String object taken from the array.
				// Both ITEM tables hold two rows, so their counts match, but row 2 is 'b' in a and
				// 'c' in b.
				st.execute("INSERT INTO ITEM VALUES (1,'a'),(2," + (url == a ? "'b'" : "'c'") + ")");
				// NOTE has one row in a and none in b, which gives the failure line "1,0,".
				if (url == a) st.execute("INSERT INTO NOTE VALUES ('x')");
			}
		}
		File check = tmp.newFile("t.check.sql");
		// The file has a comment line and a statement ending in ";". The expected output shows
		// that statement without the semicolon.
		Files.write(check.toPath(), Arrays.asList("-- counts", "select count(*) from ITEM", "select count(*) from NOTE;"));
		File deep = tmp.newFile("t.deepcheck.sql");
		Files.write(deep.toPath(), Arrays.asList("select * from ITEM order by ID"));

		String out = Child.run(tmp.getRoot(), ReplicaChecker.class.getName(), a, b, "-f:" + check.getPath());
		assertTrue(out, out.contains("> select count(*) from ITEM was successed:2"));
		assertTrue(out, out.contains("> !!!!!! FAIL !!!!!select count(*) from NOTE was failed:1,0,"));

		// With -d the rows are compared one by one. NAME is the second column and is reported as
		// number 1, with a's and b's values joined by <-->.
		out = Child.run(tmp.getRoot(), ReplicaChecker.class.getName(), a, b, "-f:" + deep.getPath(), "-d");
		assertTrue(out, out.contains("> unmatched col number:1"));
		assertTrue(out, out.contains("> b<-->c"));
	}

	@Test
	public void checksTheRegionsPrimariesFromTheCatalog() throws Exception {
		// Started here and stopped in the finally block even when an assertion fails.
		TickerRegions regions = new TickerRegions(tmp.getRoot());
		try {
			String master = "jdbc:h2:" + new File(tmp.getRoot(), "master").getPath();
			try (Connection con = DriverManager.getConnection(master); Statement st = con.createStatement();
					Connection s1 = regions.connect(1); Statement st1 = s1.createStatement()) {
				st.execute("CREATE TABLE ticker (stockid INT)");
				st.execute("INSERT INTO ticker VALUES (1), (2)");
				st1.execute("INSERT INTO ticker VALUES (1, 'a', 'c', 1), (2, 'b', 'c', 1)");
			}
			File check = tmp.newFile("ticker.check.sql");
			Files.write(check.toPath(), Arrays.asList("select count(*) from ticker"));
			// The master database holds two ticker rows, and the checked primary also holds two,
			// so the count check succeeds. The printed URL shows the password as ****.
			String out = Child.run(tmp.getRoot(), ReplicaChecker.class.getName(), master, "-catalog:" + regions.layout.catalog,
					"-region:REGIONB", "-soliddbuser:dba", "-soliddbpassword:dba", "-f:" + check.getPath());
			assertTrue(out, out.contains("> DB:jdbc:solid://localhost:" + regions.servers.get(1).getPort() + "/dba/**** will be checked"));
			assertTrue(out, out.contains("> select count(*) from ticker was successed:2"));
		} finally {
			regions.stop();
		}
	}
}
