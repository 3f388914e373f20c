/*
 * Each test builds a RegionLayout of primaries, secondaries and replicas per region, starts one
 * database per server name and joins it to the layout's catalog. It then connects through
 * CETADriver and reads each database's SERVER table with SolidDBServers.name to see which server
 * was reached. config copies conf/ceta-jdbc-config.xml with the catalog address replaced and extra
 * XML appended. The @After method stops every server and the layout.
 */
package com.ibm.agent.soliddb.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.sql.PooledConnection;

import org.h2.tools.Server;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ibm.agent.region.RegionLayout;
import com.ibm.agent.soliddb.jdbc.accelerator.AcceleratorPluginImpl;
import com.ibm.agent.soliddb.jdbc.config.CETAPluginInfo;
import com.ibm.agent.soliddb.jdbc.config.CETAPluginStatementInfo;
import com.ibm.agent.soliddb.jdbc.datasource.CETAConnectionPoolDataSource;
import com.ibm.agent.soliddb.jdbc.impl.CETAPluginManager;
import com.ibm.agent.soliddb.jdbc.plugin.CETAPlugin;

/**
 * The CETA driver over regions whose solidDB servers joined a grid catalog: catalog URLs by role, data sources with
 * region keys (conf/ceta-jdbc-config.xml on the test's catalog), failover, the pooled data source, the accelerator.
 */
public class CETARegionTest {
	/**
	 * Per test; every server started by layout is stopped in stop.
	 */
	private final List<Server> servers = new ArrayList<Server>();
	private RegionLayout layout;

	@BeforeClass
	public static void driver() throws Exception {
		// no monitor thread polling the test's catalog after it stopped
		System.setProperty("ceta.ServerMonitorInterval", "0");
		Class.forName("com.ibm.agent.soliddb.jdbc.driver.CETADriver");
	}

	@After
	public void stop() {
		for (Server s : servers) {
			s.stop();
		}
		// layout stays null if a test failed before building it.
		if (layout != null) {
			layout.stop();
		}
	}

	/**
	 * Each server joins with its position i in names, and the tests rely on that order to know
	 * which region and role each one gets.
	 */
	private void layout(int primaries, int secondaries, int replicas, String[] regions, String... names) throws Exception {
		layout = new RegionLayout(primaries, secondaries, replicas, regions);
		for (int i = 0; i < names.length; i++) {
			Server server = SolidDBServers.start(names[i]);
			servers.add(server);
			layout.join(names[i], i, server.getPort());
		}
	}

	private String config(String extra) throws Exception {
		File file = File.createTempFile("ceta-jdbc-config", ".xml");
		file.deleteOnExit();
		String text = new String(Files.readAllBytes(new File("conf/ceta-jdbc-config.xml").toPath()), StandardCharsets.UTF_8);
		// Every "localhost:2809" is replaced by the test's catalog, and the extra data sources go
		// just before the closing tag.
		text = text.replace("localhost:2809", layout.catalog).replace("</jdbc-config>", extra + "</jdbc-config>");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file.getPath();
	}

	private static Properties user(String... keyValues) {
		Properties info = new Properties();
		info.setProperty("user", SolidDBServers.USER);
		info.setProperty("password", SolidDBServers.USER);
		// Arguments are read as key/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < keyValues.length; i += 2) {
			info.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return info;
	}

	private static String reached(String url, Properties info) throws Exception {
		Connection con = DriverManager.getConnection(url, info);
		try {
			// The connection is closed even if reading the name fails.
			return SolidDBServers.name(con);
		} finally {
			con.close();
		}
	}

	@Test
	public void catalogUrlReachesTheRegionsServerByRole() throws Exception {
		// servers join as REGIONA primary, REGIONB primary, REGIONB secondary
		layout(1, 1, 0, new String[] { "REGIONA", "REGIONB" }, "p", "q", "s");
		String url = "jdbc:ceta://" + layout.catalog + "/";
		Properties info = user("region", "REGIONB");
		assertEquals("q", reached(url + "primary", info));
		// The driver writes the name of the server it reached into the Properties passed to
		// getConnection.
		assertEquals("q", info.getProperty("__servername"));
		assertEquals("s", reached(url + "secondary", info));
		// The layout has no replicas, and a replica url is expected to reach REGIONB's primary q.
		assertEquals("q", reached(url + "replica", info));
		assertEquals("s", reached(url + "any", info));
		// The region can be given as a url parameter instead of a property.
		assertEquals("p", reached(url + "secondary;region=REGIONA", user()));
	}

	@Test
	public void regionKeysPickTheirRegions() throws Exception {
		layout(1, 0, 0, new String[] { "REGIONA", "REGIONB", "REGIONC" }, "a", "b", "c");
		String config = config("");
		// The expected servers follow from the key rules of these data sources in
		// conf/ceta-jdbc-config.xml: a hash, a range, a list and a region name.
		assertEquals("c", reached("jdbc:ceta:tickerhash", user("config", config, "regionkey", "CATBB")));
		assertEquals("b", reached("jdbc:ceta:tickerrange", user("config", config, "regionkey", "250")));
		assertEquals("a", reached("jdbc:ceta:tickerlist", user("config", config, "regionkey", "CATAA")));
		assertEquals("c", reached("jdbc:ceta:tickerlist", user("config", config, "regionkey", "CATEE")));
		assertEquals("b", reached("jdbc:ceta:tickerregion", user("config", config, "region", "REGIONB")));
	}

	@Test
	public void failedServerIsReconnectedAndTheStatementReplayed() throws Exception {
		// REGIONA gets primary p and secondaries s1 and s2.
		layout(1, 2, 0, new String[] { "REGIONA" }, "p", "s1", "s2");
		// "sec" is a data source served by CETADriver itself through the catalog's secondary url.
		String config = config("<datasource name=\"sec\" driver=\"com.ibm.agent.soliddb.jdbc.driver.CETADriver\" url=\"jdbc:ceta://"
				+ layout.catalog + "/secondary\"/>");
		Connection con = DriverManager.getConnection("jdbc:ceta:sec", user("config", config, "region", "REGIONA"));
		PreparedStatement ps = con.prepareStatement("SELECT NAME FROM SERVER WHERE ? = 1");
		ps.setInt(1, 1);
		ResultSet rs = ps.executeQuery();
		rs.next();
		assertEquals("s1", rs.getString(1));
		// Stops s1, the secondary the statement first reached.
		servers.get(1).stop();
		try {
			ps.executeQuery();
			fail();
		} catch (SQLException e) {
			// The first execution after the failure reports SQLState 08506. The next one
			// reconnects, this time to s2, and runs the prepared statement again with its bound
			// parameter.
			assertEquals("08506", e.getSQLState());
		}
		rs = ps.executeQuery();
		rs.next();
		assertEquals("s2", rs.getString(1));
		con.close();
	}

	@Test
	public void pooledConnectionClosedReturnsToThePool() throws Exception {
		layout(1, 0, 0, new String[] { "REGIONA" }, "p");
		CETAConnectionPoolDataSource ds = new CETAConnectionPoolDataSource();
		// "primary" is a data source name taken from the copied conf file.
		ds.setDatasource("primary");
		ds.setConfig(config(""));
		ds.setRegion("REGIONA");
		ds.setUser(SolidDBServers.USER);
		ds.setPassword(SolidDBServers.USER);
		PooledConnection pc = ds.getPooledConnection();
		Connection con = pc.getConnection();
		assertEquals("p", SolidDBServers.name(con));
		con.close();
		// Closing the logical connection returns the same PooledConnection to the pool.
		assertSame(pc, ds.getPooledConnection());
		pc.close();
	}

	@Test
	public void acceleratorSendsTheRegionsStatementToAReplica() throws Exception {
		layout(1, 0, 1, new String[] { "REGIONA" }, "p", "r");
		// The pattern selects the regions the plugin serves; the properties carry the credentials
		// and the catalog.
		CETAPluginInfo info = new CETAPluginInfo(Pattern.compile("REGION.*"), AcceleratorPluginImpl.class.getName(),
				user("catalog", layout.catalog));
		CETAPlugin plugin = CETAPluginManager.createPlugin(info, "REGIONA");
		String sql = "SELECT NAME FROM SERVER";
		// The statement is expected to run on the replica r, not on the primary p.
		ResultSet rs = plugin.prepareStatement(null, new CETAPluginStatementInfo("server", sql, sql, "SERVER"), sql).executeQuery();
		rs.next();
		assertEquals("r", rs.getString(1));
		plugin.commit();
		plugin.close();
	}
}
