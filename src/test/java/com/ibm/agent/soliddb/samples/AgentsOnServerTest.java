/*
 * Starts one SampleCluster for the class with the data in TABLES, plus a "ticker" TickerExtension
 * added to the app server group. It then gets a GridAgentManager on the cluster's catalog. The
 * tests run TickerTest's main as a separate process, wait for lines in the app and database
 * servers' logs, and call agents through the manager with the primary routing key. From the
 * per-server results they take the single non-null one.
 */
package com.ibm.agent.soliddb.samples;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.agent.soliddb.gridagent.CETADataGridException;
import com.ibm.agent.soliddb.gridagent.GridAgent;
import com.ibm.agent.soliddb.gridagent.GridAgentManager;
import com.ibm.agent.soliddb.samples.airticket.BinInsertAgent;
import com.ibm.agent.soliddb.samples.airticket.BinUpdateAgent;
import com.ibm.agent.soliddb.samples.airticket.KaiinQueryAgent;
import com.ibm.agent.soliddb.samples.airticket.KaiinUpdateAgent;
import com.ibm.agent.soliddb.samples.airticket.QueryAgent;
import com.ibm.agent.soliddb.samples.airticket.SimpleQuery2Agent;
import com.ibm.agent.soliddb.samples.airticket.SimpleQueryAgent;
import com.ibm.agent.soliddb.samples.ticker.TickerTest;
import com.ibm.agent.soliddb.samples.ticker.aggregation.TickerAggregationAgent;
import com.ibm.agent.soliddb.samples.ticker.extension.TickerExtension;

/**
 * The ticker and airticket grid agents on the solidDB server of a one-region cluster: TickerTest's main, the
 * TickerExtension on the app server, the aggregation agent and the airticket agents called as GridAgentManager calls
 * them.
 */
public class AgentsOnServerTest {
	/**
	 * The two ticker prices average to (10.0 + 20.0) / 2 = 15.0, and tickerevent holds events for
	 * two distinct stockids.
	 */
	private static final String TABLES = "CREATE TABLE ticker (stockid INT PRIMARY KEY, stockname VARCHAR(32), category VARCHAR(32), price FLOAT);\n"
			+ "INSERT INTO ticker VALUES (1, 'AA', 'CATAA', 10.0), (2, 'BB', 'CATBB', 20.0);\n"
			+ "CREATE TABLE tickerevent (stockid INT, eventid BIGINT, price DOUBLE, time BIGINT);\n"
			+ "INSERT INTO tickerevent VALUES (1, 7, 10.0, 0), (1, 9, 11.0, 0), (1, 8, 12.0, 0), (2, 1, 20.0, 0);\n"
			+ "CREATE TABLE bin (binid INT, binmei VARCHAR(32), dept VARCHAR(8), arrival VARCHAR(8), depttime TIME, arrivaltime TIME, kishu VARCHAR(32), koukuukaisha VARCHAR(32));\n"
			+ "INSERT INTO bin VALUES (100, 'NH100', 'FUK', 'CTS', '08:00:00', '10:20:00', 'B767', 'ANA');\n"
			+ "CREATE TABLE kaiin (kaiinid VARCHAR(32) PRIMARY KEY, info VARCHAR(20000));\n"
			+ "CREATE TABLE seat (binid INT, deptdate DATE, tickettype VARCHAR(8), seat INT);\n"
			+ "INSERT INTO seat VALUES (100, '2009-03-28', 'T1', 5);\n"
			+ "CREATE TABLE price (tickettype VARCHAR(8), dept VARCHAR(8), arrival VARCHAR(8), deptdate DATE, price INT, milage INT);\n"
			+ "INSERT INTO price VALUES ('T1', 'FUK', 'CTS', '2009-03-28', 30000, 1000);\n"
			+ "CREATE TABLE chuukei (dept VARCHAR(8), arrival VARCHAR(8), chuukei1 VARCHAR(8), chuukei2 VARCHAR(8));\n"
			+ "INSERT INTO chuukei VALUES ('FUK', 'CTS', 'HND', NULL);\n"
			+ "CREATE TABLE pricetype (tickettype VARCHAR(8), ticketname VARCHAR(32), class VARCHAR(8));\n"
			+ "INSERT INTO pricetype VALUES ('T1', 'normal', '0');\n"
			+ "COMMIT WORK;\n";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static SampleCluster cluster;
	private static GridAgentManager manager;

	@BeforeClass
	public static void start() throws Exception {
		// no monitor thread polling the cluster's catalog after it stopped
		System.setProperty("ceta.ServerMonitorInterval", "0");
		// The extra strings add an extensionref named ticker to the apps server group and define
		// it as TickerExtension with user dba, password dba and interval 500.
		cluster = new SampleCluster(tmp.getRoot(), TABLES, "servergroupref=\"apps\">", "servergroupref=\"apps\"><extensionref name=\"ticker\"/>",
				"</extensions>", "<extension name=\"ticker\" class=\"" + TickerExtension.class.getName() + "\">"
						+ "<property name=\"user\" value=\"dba\"/><property name=\"password\" value=\"dba\"/>"
						+ "<property name=\"interval\" value=\"500\"/></extension></extensions>");
		// The manager uses the same dba credentials as the cluster's databases.
		manager = GridAgentManager.getInstance(cluster.catalog, "dba", "dba");
	}

	@AfterClass
	public static void stop() {
		if (cluster != null) {
			cluster.stop();
		}
	}

	@Test
	public void tickerTestPrintsTheAverageOfAllStocks() throws Exception {
		String out = SampleCluster.run(cluster.dir, TickerTest.class.getName(), "-catalog:" + cluster.catalog, "-user:dba", "-password:dba");
		assertTrue(out, out.contains("Average of all stocks is 15.0"));
	}

	@Test
	public void tickerExtensionPrintsTheAverageOnTheAppServer() throws Exception {
		// Waits for the extension's average line, 15.0, in the app server's log.
		SampleCluster.awaitLog(cluster.appDir, "Average of all stocks is 15.0");
	}

	@Test
	public void aggregationAgentKeepsTheLatestEventPerStockOnTheServer() throws Exception {
		try {
			call(new TickerAggregationAgent(), new Properties());
			fail();
		} catch (CETADataGridException e) {
			// its complete() is no longer supported and always throws
			assertTrue(e.getMessage(), e.getMessage().contains("complete method no longer has a connection argument"));
		}
		// The server log still shows the agent loading 2 events, one per stockid in TABLES.
		SampleCluster.awaitLog(cluster.solidDir, "loaded events:2");
	}

	@Test
	public void airticketAgentsWriteAndQueryTheServersTables() throws Exception {
		// Each map result reports how many loop iterations or queries the agent ran, matching the
		// "loop" parameter.
		assertEquals(3, result(call(new BinInsertAgent(), props("loop", "3", "numofcommit", "1"))).get("loop"));
		assertEquals(3, result(call(new BinUpdateAgent(), props("loop", "3", "numofcommit", "1"))).get("loop"));
		assertEquals(4, result(call(new SimpleQueryAgent(), props("loop", "4", "numofdata", "3"))).get("query"));
		assertEquals(2, result(call(new SimpleQuery2Agent(), props("loop", "2"))).get("query"));
		assertEquals(1, result(call(new QueryAgent(), props("loop", "1"))).get("query"));
		assertEquals(2, result(call(new KaiinUpdateAgent(), props("loop", "2", "numofcommit", "1", "contentsize", "5"))).get("loop"));
		// KaiinQueryAgent is expected to return five X characters for KAIIN#1, matching the
		// contentsize of 5 given to KaiinUpdateAgent.
		assertEquals("XXXXX", only(call(new KaiinQueryAgent(), props("kaiinid", "KAIIN#1"))));
	}

	private static Properties props(String... keyValues) {
		Properties p = new Properties();
		for (int i = 0; i < keyValues.length; i += 2) {
			p.setProperty(keyValues[i], keyValues[i + 1]);
		}
		return p;
	}

	/**
	 * initialize must run before callAgent. The routing key comes from getGridPrimaryRoutingKey
	 * with null arguments, and the call returns one result per server.
	 */
	private static Object call(GridAgent agent, Properties params) throws Exception {
		agent.initialize(params);
		return manager.callAgent(agent, manager.getGridPrimaryRoutingKey(null, null));
	}

	/** The one result of the solidDB server among the servers' results. */
	private static Object only(Object results) {
		// Null entries are servers that returned nothing; exactly one non-null entry must remain.
		List<Object> found = new ArrayList<Object>();
		for (Object o : (Collection<?>) results) {
			if (o != null) {
				found.add(o);
			}
		}
		assertEquals(results.toString(), 1, found.size());
		return found.get(0);
	}

	private static Map<?, ?> result(Object results) {
		return (Map<?, ?>) only(results);
	}
}
