/*
 * Starts a solidDB server in a fresh temp folder for each test and creates CUSTOMER and ORDERS
 * tables there. It inserts two customers and three orders, then runs DBExport, empties the tables
 * and runs DBImport, each tool in its own JVM, and checks that the tables read back unchanged. One
 * case stores the card column DES-encrypted and expects plain text in the CSV. Another passes
 * -Dencriptor=none with a plain column, and a third checks that both tools exit with 255 and print
 * usage when -user is missing.
 */
package com.ibm.agent.exa.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.agent.exa.des.DESEncriptor;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import solid.ssc.SolidServerControl;

/**
 * DBExport then DBImport (-type:solid) against a solidDB server, with conf/agentdef.xml:
 * Customer holds its Orders (parent-child), Customer.Card is marked dbencript.
 */
public class DBExportImportTest {
	/**
	 * The path is absolute because the tools run with the temp root as their working directory.
	 */
	static final String AGENTDEF = new File("conf/agentdef.xml").getAbsolutePath();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void stopServer() {
		// Stops server 1, the id passed to startServer; this also runs after the usage test, which
		// starts no server.
		SolidServerControl.stopServer(1);
	}

	/**
	 * Starts the solidDB server from a solid.ini in a temp dir, with the tables of the entities.
	 */
	int startServer(boolean encrypted) throws Exception {
		int port;
		// Port 0 asks the OS for a free port; the socket is closed at once so the server can
		// listen on it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		File dir = tmp.newFolder("db");
		Files.write(new File(dir, "solid.ini").toPath(), ("[Com]\nListen = tcp " + port + "\n").getBytes());
		String cwd = System.getProperty("user.dir");
		// user.dir points at the temp folder while the server starts, so it starts with the
		// solid.ini just written. The finally block restores it for the rest of the JVM.
		System.setProperty("user.dir", dir.getPath());
		try {
			// The 1L id matches the stopServer(1) in the @After method; a 0 result is required.
			assertEquals(0L, SolidServerControl.startServer(new String[]{"-Udba", "-Pdba"}, 1L));
		} finally {
			System.setProperty("user.dir", cwd);
		}
		try (Connection con = connect(port); Statement st = con.createStatement()) {
			// CARD is varbinary when encrypted because it then holds DES cipher bytes rather than
			// text.
			st.execute("create table CUSTOMER (ID varchar(16) primary key, NAME varchar(64), CARD "
					+ (encrypted ? "varbinary(64)" : "varchar(64)") + ", POINTS int)");
			st.execute("create table ORDERS (CUSTOMERID varchar(16), ORDERNO int, AMOUNT bigint, ORDERED timestamp, primary key (CUSTOMERID, ORDERNO))");
		}
		return port;
	}

	Connection connect(int port) throws Exception {
		Class.forName("solid.jdbc.SolidDriver");
		return DriverManager.getConnection("jdbc:solid://localhost:" + port + "/dba/dba");
	}

	/**
	 * rc is the expected exit code. property, when given, is placed before the main class so the
	 * JVM reads it as a system property rather than a program argument.
	 */
	String run(int rc, String property, String main, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path")));
		if (property != null) {
			cmd.add(property);
		}
		cmd.add(main);
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(tmp.getRoot()).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, rc, p.waitFor());
		return out;
	}

	void insert(int port, boolean encrypted) throws Exception {
		Timestamp t = Timestamp.valueOf("2024-05-06 07:08:09.5");
		try (Connection con = connect(port)) {
			PreparedStatement ps = con.prepareStatement("insert into CUSTOMER values (?,?,?,?)");
			for (Object[] o : new Object[][]{{"c1", "Ann \"A\", Jr", "4111-1111", 7}, {"c2", "Bob", "5500", 0}}) {
				ps.setString(1, (String) o[0]);
				ps.setString(2, (String) o[1]);
				// When encrypted, the column gets the DESEncriptor cipher bytes, which the tools
				// must decrypt on export and encrypt again on import.
				ps.setObject(3, encrypted ? new DESEncriptor().encript((String) o[2]) : o[2]);
				ps.setInt(4, (Integer) o[3]);
				ps.executeUpdate();
			}
			ps = con.prepareStatement("insert into ORDERS values (?,?,?,?)");
			for (Object[] o : new Object[][]{{"c1", 1, 100L}, {"c1", 2, 250L}, {"c2", 1, 5L}}) {
				ps.setString(1, (String) o[0]);
				ps.setInt(2, (Integer) o[1]);
				ps.setLong(3, (Long) o[2]);
				ps.setTimestamp(4, t);
				ps.executeUpdate();
			}
		}
	}

	/**
	 * Reads every row of a query as a list of column values for equality checks.
	 */
	List<List<Object>> rows(int port, String sql) throws Exception {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		try (Connection con = connect(port); ResultSet rs = con.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				List<Object> row = new ArrayList<Object>();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
					Object o = rs.getObject(i);
					// Byte arrays are turned into strings because List.equals compares arrays by
					// identity, which would make every encrypted row differ.
					row.add(o instanceof byte[] ? Arrays.toString((byte[]) o) : o);
				}
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Exports the tables to CSV, empties them and imports the CSV files: the rows are those before.
	 */
	String exportImport(String property, int port) throws Exception {
		// The ORDER BY clauses make the comparison before and after independent of row order.
		String[] tables = {"select * from CUSTOMER order by ID", "select * from ORDERS order by CUSTOMERID, ORDERNO"};
		List<List<List<Object>>> before = new ArrayList<List<List<Object>>>();
		for (String sql : tables) {
			before.add(rows(port, sql));
		}
		String dir = tmp.newFolder("out").getPath();
		run(0, property, DBExport.class.getName(), "-user:dba", "-password:dba", "-config:" + AGENTDEF, "-type:solid",
				"-port:" + port, "-region:r1", "-dir:" + dir);
		// The export folder is fresh, so its only entry, ts[0], is the subfolder that holds
		// r1/Customer.0.csv.
		File[] ts = new File(dir).listFiles();
		String csv = new String(Files.readAllBytes(new File(ts[0], "r1/Customer.0.csv").toPath()));
		try (Connection con = connect(port); Statement st = con.createStatement()) {
			// Both tables are emptied so that only the import can bring the rows back.
			st.execute("delete from ORDERS");
			st.execute("delete from CUSTOMER");
		}
		run(0, property, DBImport.class.getName(), "-user:dba", "-password:dba", "-config:" + AGENTDEF, "-type:solid",
				"-port:" + port, "-region:r1", "-dir:" + dir);
		for (int i = 0; i < tables.length; i++) {
			assertEquals(before.get(i), rows(port, tables[i]));
		}
		// The three orders guard against a vacuous comparison of two empty tables.
		assertEquals(3, before.get(1).size());
		return csv;
	}

	/**
	 * With the default DES encryptor the marked column is encrypted in both databases and plain in
	 * the CSV file.
	 */
	@Test
	public void exportThenImportWithDefaultEncryptor() throws Exception {
		int port = startServer(true);
		insert(port, true);
		String csv = exportImport(null, port);
		// The plain card number in the CSV shows that export decrypted the column.
		assertTrue(csv, csv.contains("\"c1\",\"Ann \"\"A\"\", Jr\",\"4111-1111\",7"));
		try (Connection con = connect(port); ResultSet rs = con.createStatement().executeQuery("select CARD from CUSTOMER where ID='c1'")) {
			assertTrue(rs.next());
			// The stored bytes differ from the plain text but decrypt back to it, so import
			// encrypted the value again.
			assertFalse(Arrays.equals("4111-1111".getBytes(), rs.getBytes(1)));
			assertEquals("4111-1111", new DESEncriptor().decriptToString(rs.getBytes(1)));
		}
	}

	/**
	 * -Dencriptor=none installs no encryptor: the marked column goes as it is stored.
	 */
	@Test
	public void exportThenImportWithoutEncryptor() throws Exception {
		int port = startServer(false);
		insert(port, false);
		String csv = exportImport("-Dencriptor=none", port);
		assertTrue(csv, csv.contains("\"4111-1111\""));
		// Without an encryptor, the column keeps its plain text through both tools.
		assertEquals("4111-1111", rows(port, "select CARD from CUSTOMER where ID='c1'").get(0).get(0));
	}

	@Test
	public void missingUserIsRefusedWithUsage() throws Exception {
		for (Class<?> tool : new Class<?>[]{DBExport.class, DBImport.class}) {
			// Every required argument except -user is given, and each tool must exit with 255 and
			// print the -user usage line.
			String out = run(255, null, tool.getName(), "-password:pw", "-config:" + AGENTDEF, "-type:solid", "-port:1",
					"-region:r1", "-dir:" + tmp.getRoot());
			assertTrue(out, out.contains("-user:<username> : a user name of solidDB"));
		}
	}
}
