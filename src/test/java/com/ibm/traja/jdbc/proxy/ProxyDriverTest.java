/*
 * Tests the proxy JDBC layer against an in-memory H2 database. A "jdbc:proxy:" prefix in front of
 * the target URL routes calls through ProxyDriver, whose calls are logged on the
 * LoggingProxyCallback logger. A handler added to that logger collects the messages so the tests
 * can assert exact entry and exit lines. The tests also check that target errors keep their
 * SQLState, that unknown prefixes are refused, and that the proxy data sources build connections
 * from a named H2 implementation class.
 */
package com.ibm.traja.jdbc.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.sql.PooledConnection;
import javax.sql.XAConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.traja.jdbc.DriverCatalog;
import com.ibm.traja.util.proxy.LoggingProxyCallback;

public class ProxyDriverTest {
	private static final String TARGET = "jdbc:h2:mem:proxydriver;DB_CLOSE_DELAY=-1";
	/**
	 * getLogger gives the same logger for the same name, so this handler sees the proxy's records.
	 */
	private final Logger logger = Logger.getLogger(LoggingProxyCallback.class.getName());
	private final List<String> logged = new CopyOnWriteArrayList<String>();
	private final Handler handler = new Handler() {
		public void publish(LogRecord record) {
			// getMessage is the unformatted text, so the assertions compare whole strings.
			logged.add(record.getMessage());
		}
		public void flush() {
		}
		public void close() {
		}
	};
	private Connection target;

	@Before
	public void setUp() throws Exception {
		target = DriverManager.getConnection(TARGET, "sa", "");
		target.createStatement().execute("create table t (id int, name varchar(10)); insert into t values (1, 'ann')");
		logger.addHandler(handler);
	}

	@After
	public void tearDown() throws Exception {
		// The logger is JVM-wide, so without this removal each test would leave another handler on
		// it.
		logger.removeHandler(handler);
		target.createStatement().execute("drop table t");
		target.close();
	}

	@Test
	public void proxyUrlLogsEachCallAndReturnsTheTargetsResult() throws Exception {
		// loadDriver gives the class name of the driver that handles the URL.
		assertEquals(ProxyDriver.class.getName(), DriverCatalog.loadDriver("jdbc:proxy:" + TARGET));
		Connection con = DriverManager.getConnection("jdbc:proxy:" + TARGET, "sa", "");
		ResultSet rs = con.createStatement().executeQuery("select name from t where id = 1");
		assertTrue(rs.next());
		assertEquals("ann", rs.getString(1));
		con.close();
		// String arguments and return values appear in double quotes, with "is entered." and "is
		// leaving with return value :" marking the two ends of a call.
		assertTrue(logged.contains("Statement.executeQuery(\"select name from t where id = 1\") is entered."));
		assertTrue(logged.contains("ResultSet.getString(1) is leaving with return value : \"ann\"."));
	}

	@Test
	public void targetErrorReachesTheCallerAsItsSQLException() throws Exception {
		Connection con = DriverManager.getConnection("jdbc:proxy:" + TARGET, "sa", "");
		try {
			con.createStatement().executeQuery("select * from missing");
			fail();
		} catch (SQLException e) {
			// H2 reports a missing table with SQLState 42S02, so the caller gets the target's own
			// exception details.
			assertEquals("42S02", e.getSQLState());
		} finally {
			con.close();
		}
	}

	@Test
	public void unknownUrlPrefixIsRefused() {
		try {
			// An SQLException is the expected result, so the empty catch lets the test pass.
			DriverCatalog.loadDriver("jdbc:nosuch:x");
			fail();
		} catch (SQLException e) {
		}
	}

	@Test
	public void dataSourcesHandOnToTheImplementationClass() throws Exception {
		ProxySimpleDataSource ds = new ProxySimpleDataSource();
		ds.setURL(TARGET);
		// The URL is set before the implementation class here and after it for the XA source, so
		// both orders are exercised.
		ds.setDataSourceImplClass("org.h2.jdbcx.JdbcDataSource");
		Connection con = ds.getConnection("sa", "");
		assertTrue(con.createStatement().executeQuery("select * from t").next());
		con.close();

		ProxyConnectionPoolXADataSource xads = new ProxyConnectionPoolXADataSource();
		xads.setDataSourceImplClass("org.h2.jdbcx.JdbcDataSource");
		xads.setURL(TARGET);
		// No password is set. The sa user has the empty password used in setUp.
		xads.setUser("sa");
		XAConnection xac = xads.getXAConnection();
		assertTrue(xac.getConnection().createStatement().executeQuery("select * from t").next());
		xac.close();
		PooledConnection pc = xads.getPooledConnection();
		assertTrue(pc.getConnection().createStatement().executeQuery("select * from t").next());
		pc.close();
		// The XA path is logged too, through the same logger.
		assertTrue(logged.contains("XADataSource.getXAConnection() is entered."));
	}
}
