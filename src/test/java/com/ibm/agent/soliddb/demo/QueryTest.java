/*
 * Starts a database server in-process through SolidServerControl in a temp directory holding a
 * generated solid.ini. It creates and fills a ticker table over JDBC, then runs Query twice with
 * And/Or conditions and checks the rows returned. The server is stopped in a finally block
 * whatever the assertions do.
 */
package com.ibm.agent.soliddb.demo;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solid.ssc.SolidServerControl;

/**
 * The demo query helper reads a table over jdbc:solid from a solidDB started from the solid.ini in its working
 * directory.
 */
public class QueryTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void queryReadsRowsMatchingConditions() throws Exception {
		// Binding port 0 gets a free port, which is closed again so the database server can listen
		// on it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		File dir = tmp.getRoot();
		PrintWriter pw = new PrintWriter(new File(dir, "solid.ini"));
		// The ini sets the listen port and the database file.
		pw.println("[Com]\nListen = tcp " + port + "\n[IndexFile]\nFileSpec_1 = Region1.db");
		pw.close();
		String cwd = System.getProperty("user.dir");
		// user.dir is swapped only around startServer and restored in finally, even if the start
		// throws.
		System.setProperty("user.dir", dir.getPath());
		long rc;
		try {
			rc = SolidServerControl.startServer(new String[] { "-Cdba", "-Udba", "-Pdba" }, 1L);
		} finally {
			System.setProperty("user.dir", cwd);
		}
		// A return code of 0 is expected from a successful start.
		assertEquals(0L, rc);
		try {
			String url = "jdbc:solid://localhost:" + port + "/dba/dba";
			Class.forName("solid.jdbc.SolidDriver");
			Connection con = DriverManager.getConnection(url);
			Statement stmt = con.createStatement();
			stmt.execute("create table ticker (id int primary key, name varchar(20), price int)");
			// Prices are 10, 20 and 30.
			stmt.execute("insert into ticker values (1, 'ann', 10), (2, 'bob', 20), (3, 'cid', 30)");
			con.close();

			Query q = new Query(url, "select name from ticker");
			q.addCondition(new And("price", ">", 10));
			q.addCondition(new Or("name", "=", "ann"));
			List<HashMap<String, Object>> rows = q.execute();
			q.close();
			// Three rows, every row: bob (20) and cid (30) pass price > 10, and ann passes the Or
			// on name.
			assertEquals(3, rows.size());
			q = new Query(url, "select name from ticker");
			q.addCondition(new And("price", ">", 15));
			q.addCondition(new And("name", "<>", "cid"));
			rows = q.execute();
			q.close();
			// Only bob remains: price > 15 keeps bob and cid, and name <> 'cid' drops cid.
			assertEquals(1, rows.size());
			// The row map is keyed by the upper-case column label NAME.
			assertEquals("bob", rows.get(0).get("NAME"));
		} finally {
			// The server is stopped even when a query or assertion fails.
			SolidServerControl.stopServer(1);
		}
	}
}
