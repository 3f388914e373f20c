/*
 * Runs the KonaKart sample's Writer and then its Reader in this JVM against an H2 TCP server in
 * the temporary folder, after loading conf/konakart.sql through the solid.jdbc.SolidDriver URL.
 * The writer is checked by querying the rows it left through a direct H2 connection, and the
 * reader by the lines it prints. Both mains print to System.out, which run() captures.
 */
package com.ibm.agent.soliddb.samples.konakart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.h2.tools.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KonaKartTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writerClonesAProductThenReaderRunsTheShopQueries() throws Exception {
		// Binding port 0 lets the system pick a free port; the socket is closed at once so the H2
		// server can bind that port.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the database solid.jdbc.SolidDriver reaches as jdbc:solid://localhost:port/dba/dba
		Server server = Server.createTcpServer("-tcpPort", "" + port, "-baseDir", tmp.getRoot().getPath(), "-ifNotExists").start();
		// This direct H2 connection is used only to check the rows the writer leaves behind.
		try (Connection con = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + port + "/solid", "dba", "dba");
				Statement st = con.createStatement()) {
			// the schema as the README loads it
			RunScript.main("-driver", "solid.jdbc.SolidDriver", "-url", "jdbc:solid://localhost:" + port + "/dba/dba", "-user", "dba",
					"-password", "dba", "-script", "conf/konakart.sql");
			String url = "-url:jdbc:solid://localhost:" + port + "/dba/dba";
			String out = run(true, url, "-count:2");
			assertTrue(out, out.contains("updated count:12"));
			// With -count:2 the writer is expected to leave three M13 products, the highest at id
			// 101, with prices summing to 24, plus one special for id 101.
			ResultSet rs = st.executeQuery("SELECT COUNT(*), MAX(products_id), SUM(products_price_1) FROM products WHERE products_model='M13'");
			rs.next();
			assertEquals(3, rs.getInt(1));
			assertEquals(101, rs.getInt(2));
			assertEquals(24, rs.getInt(3));
			rs = st.executeQuery("SELECT COUNT(*) FROM specials WHERE products_id=101");
			rs.next();
			assertEquals(1, rs.getInt(1));

			out = run(false, url, "-type:solid");
			assertTrue(out, out.contains("doDynamicStatements: start... 0 end."));
			assertTrue(out, out.contains("doPreparedStatements: start... 0 end."));
		} finally {
			server.stop();
		}
	}

	/**
	 * Swaps System.out for an autoflushing buffer so everything the chosen main prints is
	 * captured; the finally block puts the real stream back even when the main throws, so later
	 * test output is not lost. writer picks Writer.main, otherwise Reader.main.
	 */
	private static String run(boolean writer, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			if (writer) {
				Writer.main(args);
			} else {
				Reader.main(args);
			}
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}
}
