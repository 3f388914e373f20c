/*
 * Starts one database server through SolidDBServers for the whole class and writes a temp
 * jdbc-config naming it as data source "local". It then loads CETADriver, so jdbc:ceta:local
 * connections find their target through the "config" property. The tests cover plain JDBC calls
 * through the wrapper, a commit that fails after the config file changes the data source's url,
 * and the two CETA data sources looked up from in-memory JNDI. The server stops after the class.
 */
package com.ibm.agent.soliddb.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.ConnectionPoolDataSource;
import javax.sql.DataSource;
import javax.sql.PooledConnection;

import org.h2.tools.Server;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.agent.soliddb.jdbc.datasource.CETAConnectionPoolDataSource;
import com.ibm.agent.soliddb.jdbc.datasource.CETADataSource;
import com.ibm.agent.soliddb.jdbc.impl.CETAConnection;
import com.ibm.traja.jdbc.MemoryNaming;

/**
 * jdbc:ceta:&lt;datasource&gt; over a data source whose url names one solidDB server, and the data sources over it.
 */
public class CETADataSourceUrlTest {
	private static Server server;
	private static String config;

	@BeforeClass
	public static void start() throws Exception {
		// The database's SERVER table holds the name "local".
		server = SolidDBServers.start("local");
		File file = File.createTempFile("ceta-jdbc-config", ".xml");
		file.deleteOnExit();
		// A single data source whose url points at the server just started.
		Files.write(file.toPath(), Arrays.asList("<jdbc-config>",
				"<datasource name=\"local\" driver=\"solid.jdbc.SolidDriver\" url=\"" + SolidDBServers.url(server) + "\"/>",
				"</jdbc-config>"));
		config = file.getPath();
		// Loading the driver class lets DriverManager resolve jdbc:ceta: urls.
		Class.forName("com.ibm.agent.soliddb.jdbc.driver.CETADriver");
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void statementsAndResultSetsWorkThroughTheWrapper() throws Exception {
		Properties info = new Properties();
		info.setProperty("config", config);
		Connection con = DriverManager.getConnection("jdbc:ceta:local", info);
		assertTrue(con instanceof CETAConnection);
		Statement stmt = con.createStatement();
		stmt.executeUpdate("create table ticker (id int, name varchar(10))");
		PreparedStatement ps = con.prepareStatement("insert into ticker values (?, ?)");
		ps.setInt(1, 7);
		ps.setString(2, "AA#7");
		assertEquals(1, ps.executeUpdate());
		ResultSet rs = stmt.executeQuery("select name from ticker where id = 7");
		assertTrue(rs.next());
		assertEquals("AA#7", rs.getString("name"));
		// "call 6 * 7" is evaluated by the database as a one-row result, 42.
		CallableStatement cs = con.prepareCall("call 6 * 7");
		rs = cs.executeQuery();
		assertTrue(rs.next());
		assertEquals(42, rs.getInt(1));
		// The table name is looked up upper-case because the unquoted name in the create statement
		// is stored that way.
		rs = con.getMetaData().getTables(null, null, "TICKER", null);
		assertTrue(rs.next());
		stmt.executeUpdate("drop table ticker");
		con.close();
	}

	@Test
	public void commitFailsWhenTheConfigChangedTheDataSourcesUrl() throws Exception {
		// The test works on its own copy, so rewriting it leaves the class's shared config
		// unchanged for the other tests.
		File file = File.createTempFile("ceta-jdbc-config", ".xml");
		file.deleteOnExit();
		Files.copy(new File(config).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Properties info = new Properties();
		info.setProperty("config", file.getPath());
		Connection con = DriverManager.getConnection("jdbc:ceta:local", info);
		// The first commit succeeds while the config still matches the connection.
		con.commit();
		// Only the url changes, with "/x" appended.
		Files.write(file.toPath(), Arrays.asList("<jdbc-config>",
				"<datasource name=\"local\" driver=\"solid.jdbc.SolidDriver\" url=\"" + SolidDBServers.url(server) + "/x\"/>",
				"</jdbc-config>"));
		// Moving the timestamp 2 seconds later makes the rewrite visible by modification time,
		// even if it falls within the same clock tick as the copy.
		file.setLastModified(file.lastModified() + 2000);
		try {
			con.commit();
			fail();
		} catch (SQLException e) {
			// The wrapper reports the changed url with vendor error code 99995.
			assertEquals(99995, e.getErrorCode());
		}
		con.close();
	}

	@Test
	public void dataSourcesBoundInJndiConnectAndPool() throws Exception {
		// Installs in-memory naming so InitialContext works without a naming server.
		MemoryNaming.install();
		CETADataSource ds = new CETADataSource();
		ds.setDatasource("local");
		ds.setConfig(config);
		CETAConnectionPoolDataSource cpds = new CETAConnectionPoolDataSource();
		cpds.setDatasource("local");
		cpds.setConfig(config);
		cpds.setUser(SolidDBServers.USER);
		// The password equals the user name, "dba".
		cpds.setPassword(SolidDBServers.USER);
		Context ctx = new InitialContext();
		ctx.rebind("jdbc/ceta", ds);
		ctx.rebind("jdbc/cetapool", cpds);

		// CETADataSource has no user set, so the credentials are passed in the call.
		Connection con = ((DataSource) ctx.lookup("jdbc/ceta")).getConnection(SolidDBServers.USER, SolidDBServers.USER);
		assertTrue(con.createStatement().executeQuery("select 1").next());
		con.close();

		ConnectionPoolDataSource pool = (ConnectionPoolDataSource) ctx.lookup("jdbc/cetapool");
		PooledConnection pc = pool.getPooledConnection();
		con = pc.getConnection();
		assertTrue(con.createStatement().executeQuery("select 1").next());
		con.close();
		// After the logical connection is closed, the pool hands back the same PooledConnection
		// object.
		assertSame(pc, pool.getPooledConnection());
		pc.close();
	}
}
