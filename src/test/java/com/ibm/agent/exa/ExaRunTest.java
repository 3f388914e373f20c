/*
 * Starts the cluster once for the whole class and shares it, with its seeded database, across
 * every test, so a change one test makes is still there for the next. The nested handler and
 * executor classes run inside the servers; tests reach them through AgentClient or the Send
 * executor, then check both the answers and the database. Helpers write the generated config files
 * into the temp folder, and every started JVM is recorded so stopCluster can kill it.
 */
package com.ibm.agent.exa;

import static com.ibm.agent.soliddb.samples.SampleCluster.freePort;
import static com.ibm.agent.soliddb.samples.SampleCluster.log;
import static com.ibm.agent.soliddb.samples.SampleCluster.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.agent.exa.client.AgentClient;
import com.ibm.agent.exa.client.AgentExecutor;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.entity.EntitySet;
import com.ibm.agent.exa.impl.AgentContainer;
import com.ibm.agent.exa.replicate.accelerator.DBAcHandler;
import com.ibm.agent.objectcache.og.BehindCheckLoader;
import com.ibm.agent.stats.examon.impl.ExaMonStats;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Properties;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a one-region cluster of two grid stand-in JVMs as RegionServerRunTest does: "solid1" of the
 * solidDB type, whose database holds two customers, and "app1" of the type "app" with the exa
 * container (exa-agentdef.xml), the comm server and the exa monitor as extensions (exa-ceta.xml).
 */
public class ExaRunTest {
	/**
	 * Created in startCluster and deleted in stopCluster; it holds the config files, both server
	 * directories and the export output.
	 */
	static TemporaryFolder tmp;

	/**
	 * Every JVM started here, the two servers and any run by run, so stopCluster can kill them
	 * all.
	 */
	static final List<Process> processes = new ArrayList<Process>();
	/**
	 * "localhost:" plus the catalog port; the export test takes the port back from the text after
	 * the colon.
	 */
	static String catalog;
	/**
	 * The solid JDBC URL the tests use to read back what the servers wrote.
	 */
	static String dbUrl;
	static File jdbcConfig;
	/**
	 * Working directory of app1, and also of every JVM started by run.
	 */
	static File appDir;

	/** Adds 5 points to the agent's customer. */
	public static class AddPoints extends MessageHandler {
		public Object onMessage(Message msg) throws Exception {
			Entity e = getEntity();
			// Read, add and write back under the same transaction id, then read again, so the
			// return is the new total: c1 goes from 10 to 15 and c2 from 0 to 5.
			e.setInt(getTxID(), "Points", e.getInt(getTxID(), "Points") + 5);
			return e.getInt(getTxID(), "Points");
		}
	}

	/** Adds an order to customer c2. */
	public static class AddOrder extends MessageHandler {
		public Object onMessage(Message msg) throws Exception {
			// Only c2 gets an order; c1 answers with an empty string, which shows as
			// "Customer[c1,]=" in the Send result.
			if (!getAgentKey().getValues()[0].equals("c2")) {
				return "";
			}
			EntitySet orders = getEntity().getEntitySet(getTxID(), "Orders");
			// The order number is orders.size() + 1 taken before the new order is created; c2
			// starts with no orders, so it is 1, which is the OrderNo that createEntity reads
			// back.
			orders.createEntity(getTxID(), new Object[] { null, orders.size() + 1 }).setLong(getTxID(), "Amount", 7);
			return orders.size() + 1;
		}
	}

	/** Renames the customer, then fails; a second call finds the name changed unless the first was undone. */
	public static class RenameAndFail extends MessageHandler {
		public Object onMessage(Message msg) throws Exception {
			Entity e = getEntity();
			// The first call finds the seeded name, renames it and throws; the abort test expects
			// "failed" both times, which holds only if the rename did not survive.
			if (e.getString(getTxID(), "Name").equals("X")) {
				return "changed";
			}
			e.setString(getTxID(), "Name", "X");
			throw new Exception("failed");
		}
	}

	/** Adds 5 points to the customer in the database: the operation-logging server's handler of AddPoints. */
	public static class AddPointsSQL implements DBAcHandler {
		public boolean handle(Message msg, Object[] key, Connection con) {
			// True only when exactly one row changed; any exception is swallowed and reported as
			// false instead of propagating.
			try (PreparedStatement ps = con.prepareStatement("UPDATE CUSTOMER SET Points = Points + 5 WHERE Id = ?")) {
				ps.setString(1, (String) key[0]);
				return ps.executeUpdate() == 1;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/** The region and number of agents of the server it runs on. */
	static class CountAgents implements AgentExecutor, java.io.Serializable {
		public Object execute() {
			// The cast means this only runs on a server with the exa container; with both
			// customers loaded there, it answers "region1:2".
			AgentContainer c = (AgentContainer) AgentManager.getAgentManager();
			return c.getRegionName() + ":" + c.getNumberOfAgents();
		}

		public Object complete(Collection<Object> results) {
			// Keeps only the first result; with a single region there is just one.
			return results.iterator().next();
		}
	}

	/** Answers after the client's broadcast timeout. */
	static class Late extends CountAgents {
		public Object execute() {
			try {
				// 1500 ms is longer than the 500 ms BroadcastTimeout set in
				// lateReplyIsNotTheNextResult, so the client gives up before this answer arrives.
				Thread.sleep(1500);
			} catch (InterruptedException e) {
			}
			return "late";
		}
	}

	/** Sends a message to the agents of the server. */
	static class Send extends CountAgents {
		String type;

		Send(String type) {
			this.type = type;
		}

		public Object execute() {
			try {
				// A TreeMap orders the entries by key text, so the string is stable, with
				// Customer[c1,] before Customer[c2,].
				java.util.TreeMap<String, Object> ret = new java.util.TreeMap<String, Object>();
				for (java.util.Map.Entry<AgentKey, Object> e : AgentManager.getAgentManager()
						.sendMessage(MessageFactory.getFactory().getMessage(type)).entrySet()) {
					// A handler's exception shows as "failed", so tests compare plain text instead
					// of exception objects.
					ret.put(e.getKey().toString(), (e.getValue() instanceof Exception) ? "failed" : e.getValue());
				}
				return ret.toString();
			} catch (Exception e) {
				// The exception is returned as the executor's result rather than thrown.
				return e;
			}
		}
	}

	@BeforeClass
	public static void startCluster() throws Exception {
		// The default setup: no accelerator and the valuelogging solidDB extension; the
		// two-argument form lets other setups fill both placeholders differently.
		startCluster("", "valuelogging");
	}

	/**
	 * The region's database holds the tables of the entities and two customers when its server starts.
	 */
	static void startCluster(String accelerator, String solidExtension) throws Exception {
		tmp = new TemporaryFolder();
		tmp.create();
		Class.forName("solid.jdbc.SolidDriver");
		int catalogPort = freePort();
		int solidPort = freePort();
		// Keeps choosing solidPort until the port 5000 above it can also be bound, checked with
		// isFree.
		while (!isFree(solidPort + 5000)) {
			solidPort = freePort();
		}
		catalog = "localhost:" + catalogPort;
		dbUrl = "jdbc:solid://localhost:" + solidPort + "/dba/dba";
		// Fills %ACCELERATOR% in the agent definition, then points exa-ceta.xml at that file and
		// sets its solidDB extension.
		File agentdef = write("agentdef.xml", resource("exa-agentdef.xml").replace("%ACCELERATOR%", accelerator));
		File ceta = write("ceta.xml", resource("exa-ceta.xml").replace("%AGENTDEF%", agentdef.getAbsolutePath())
				.replace("%SOLIDEXTENSION%", solidExtension));
		// Derives the grid descriptor from conf/objectgrid.xml, swapping in this run's catalog
		// address, the generated ceta.xml path and BehindCheckLoader as the loader class.
		File descriptor = write("objectgrid.xml", new String(Files.readAllBytes(new File("conf/objectgrid.xml").toPath()),
				StandardCharsets.UTF_8).replace("localhost:2809", catalog).replace("conf/ceta.xml", ceta.getAbsolutePath())
				.replace("com.ibm.agent.objectcache.og.BootLoader", "com.ibm.agent.objectcache.og.BehindCheckLoader"));
		// Client JDBC config with one data source named "agent" and hash region keys; every
		// AgentClient and the export tool read it.
		jdbcConfig = write("jdbc.xml", "<jdbc-config><datasource name=\"agent\" url=\"jdbc:ceta://" + catalog
				+ "/primary\"><regionkey type=\"hash\"/></datasource></jdbc-config>");
		File solidDir = tmp.newFolder("solid1");
		for (String t : new String[] { "solid.ini.standalone_template", "solid.ini.hotstandby_template", "createtables.sql.template" }) {
			Files.copy(new File("conf", t).toPath(), new File(solidDir, t).toPath());
		}
		// Seeds the region database with H2 in solid1's directory before its server starts: c1
		// with 10 points and one order, and c2 with 0 points and no orders.
		try (Connection con = DriverManager.getConnection("jdbc:h2:file:" + new File(solidDir, "region1").getAbsolutePath(), "dba", "dba");
				Statement st = con.createStatement()) {
			st.execute("CREATE TABLE CUSTOMER (Id VARCHAR(16) PRIMARY KEY, NAME VARCHAR(64), CARD VARCHAR(64), Points INT)");
			st.execute("CREATE TABLE ORDERS (CustomerId VARCHAR(16), OrderNo INT, Amount BIGINT, Ordered TIMESTAMP, PRIMARY KEY (CustomerId, OrderNo))");
			st.execute("INSERT INTO CUSTOMER VALUES ('c1', 'Ann', '1234', 10), ('c2', 'Bob', NULL, 0)");
			st.execute("INSERT INTO ORDERS VALUES ('c1', 1, 300, TIMESTAMP '2026-01-02 03:04:05')");
		}
		// solid1 gets the catalog port; app1 is later pointed at that same address with -catalog.
		processes.add(startServer(solidDir, "solid1", "-Dceta.port=" + solidPort, "-descriptor", descriptor.getPath(), "-port",
				"" + catalogPort, "-jmxPort", "" + freePort(), "-partitions", "ServerInfo=0;Ionian=0"));
		// awaitOpen on solid1's out.log must return before app1 starts, so app1 joins a server
		// that has already started.
		BehindCheckLoader.awaitOpen(new File(solidDir, "out.log"));
		appDir = tmp.newFolder("app1");
		processes.add(startServer(appDir, "app1", "-Dceta.port=" + freePort(), "-descriptor", descriptor.getPath(), "-catalog",
				catalog, "-grids", "Ionian", "-partitions", "Ionian=1"));
		BehindCheckLoader.awaitOpen(new File(appDir, "out.log"));
	}

	@AfterClass
	public static void stopCluster() {
		for (Process p : processes) {
			// Forcible kill also reaches JVMs started by run that are still alive.
			p.destroyForcibly();
		}
		processes.clear();
		// Removes the whole temp tree, including the seeded database files and the export output.
		tmp.delete();
	}

	/** An executor runs on the server that owns the key, and over every region; a wrong password is refused. */
	@Test
	public void execute() throws Exception {
		AgentClient client = new AgentClient(catalog, "dba", "dba", jdbcConfig.getPath(), "agent", "app");
		// The keyed call goes to c1's owner and the keyless one broadcasts; both answer
		// "region1:2" because one server holds both agents.
		assertEquals("region1:2", client.execute(new AgentKey("Customer", new Object[] { "c1" }), new CountAgents()));
		assertEquals("region1:2", client.execute(new CountAgents()));
		client.close();
		AgentClient wrong = new AgentClient(catalog, "dba", "wrong", jdbcConfig.getPath(), "agent", "app");
		Object ret = wrong.execute(new CountAgents());
		wrong.close();
		// A refused login comes back as a returned AgentException, not a thrown one.
		assertTrue("" + ret, ret instanceof AgentException && ((AgentException) ret).getMessage().contains("invalid user or password"));
	}

	/** The late reply to a broadcast that timed out is not taken as the next broadcast's result. */
	@Test
	public void lateReplyIsNotTheNextResult() throws Exception {
		AgentClient client = new AgentClient(catalog, "dba", "dba", jdbcConfig.getPath(), "agent", "app");
		Properties p = client.getProperties();
		// With a 500 ms timeout and no retry, Late's 1500 ms reply misses its broadcast; the next
		// call must still get CountAgents's own answer.
		p.setProperty("com.ibm.agent.exa.comm.BroadcastTimeout", "500");
		p.setProperty("com.ibm.agent.exa.comm.BroadcastRetry", "0");
		client.setProperties(p);
		assertTrue(client.execute(new Late()) instanceof AgentException);
		assertEquals("region1:2", client.execute(new CountAgents()));
		client.close();
	}

	/** A handler's change to an agent's entity reaches the database through DBReplicator. */
	@Test
	public void replicate() throws Exception {
		AgentClient client = new AgentClient(catalog, "dba", "dba", jdbcConfig.getPath(), "agent", "app");
		// c1 goes from 10 + 5 to 15 and c2 from 0 + 5 to 5; the rows read below must show the
		// same.
		assertEquals("{Customer[c1,]=15, Customer[c2,]=5}", client.execute(new Send("AddPoints")));
		client.close();
		try (Connection con = DriverManager.getConnection(dbUrl, "dba", "dba"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT Id, Points FROM CUSTOMER ORDER BY Id")) {
			assertTrue(rs.next());
			assertEquals(15, rs.getInt(2));
			assertTrue(rs.next());
			assertEquals(5, rs.getInt(2));
		}
	}

	/** A child entity created in a handler is inserted into its table; one more than the type's max count is refused. */
	@Test
	public void createEntity() throws Exception {
		AgentClient client = new AgentClient(catalog, "dba", "dba", jdbcConfig.getPath(), "agent", "app");
		assertEquals("{Customer[c1,]=, Customer[c2,]=1}", client.execute(new Send("AddOrder")));
		// The second AddOrder for c2 is expected to fail; the query below confirms that only one
		// row was inserted.
		assertEquals("{Customer[c1,]=, Customer[c2,]=failed}", client.execute(new Send("AddOrder")));
		client.close();
		try (Connection con = DriverManager.getConnection(dbUrl, "dba", "dba"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT CustomerId, OrderNo, Amount FROM ORDERS WHERE CustomerId = 'c2'")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(2));
			assertEquals(7, rs.getLong(3));
			assertTrue(!rs.next());
		}
	}

	/** A handler that fails leaves its agent's entity and the database as they were. */
	@Test
	public void abort() throws Exception {
		AgentClient client = new AgentClient(catalog, "dba", "dba", jdbcConfig.getPath(), "agent", "app");
		// Both rounds must report "failed"; a "changed" in the second round would mean the first
		// rename stayed.
		assertEquals("{Customer[c1,]=failed, Customer[c2,]=failed}", client.execute(new Send("RenameAndFail")));
		assertEquals("{Customer[c1,]=failed, Customer[c2,]=failed}", client.execute(new Send("RenameAndFail")));
		client.close();
		try (Connection con = DriverManager.getConnection(dbUrl, "dba", "dba"); Statement st = con.createStatement();
				ResultSet rs = st.executeQuery("SELECT NAME FROM CUSTOMER ORDER BY Id")) {
			assertTrue(rs.next());
			// Only the first row, c1, is checked for its seeded name.
			assertEquals("Ann", rs.getString(1));
		}
	}

	/** tool.AgentDataExport writes each entity type's CSV on the server. */
	@Test
	public void export() throws Exception {
		export("-Dcom.ibm.agent.exa.client.Class=com.ibm.agent.exa.comm.Client");
	}

	/** The same through the grid agent client. */
	@Test
	public void exportIIOP() throws Exception {
		export("-Dcom.ibm.agent.exa.client.Class=com.ibm.agent.exa.client.impl.IIOPAgentClient");
	}

	private void export(String clientClass) throws Exception {
		File dir = tmp.newFolder();
		// The port argument is the text after the colon in catalog.
		String out = run(clientClass, "com.ibm.agent.exa.tool.AgentDataExport", "-user:dba", "-password:dba", "-host:localhost",
				"-port:" + catalog.substring(catalog.indexOf(':') + 1), "-config:" + jdbcConfig.getPath(), "-servertype:app",
				"-dir:" + dir.getAbsolutePath());
		assertTrue(out + log(appDir), out.contains("the number of exported agents:2"));
		// listFiles()[0] takes the first entry in the fresh folder, and region1 is looked for
		// inside it.
		File region = new File(dir.listFiles()[0], "region1");
		String customers = new String(Files.readAllBytes(new File(region, "Customer.csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(customers, customers.startsWith("#Id,Name,Card,Points") && customers.contains("\"c1\",\"Ann\",\"1234\","));
		String orders = new String(Files.readAllBytes(new File(region, "Order.csv").toPath()), StandardCharsets.UTF_8);
		// The seeded ORDERS row, timestamp included, must appear in the exported file.
		assertTrue(orders, orders.contains("\"c1\",1,300,2026-01-02 03:04:05.0"));
	}

	/** stats.examon reads the container's counts that its extension publishes. */
	@Test
	public void examon() throws Exception {
		Properties p = new Properties();
		p.setProperty("catalog", catalog);
		p.setProperty("interval", "200");
		ExaMonStats stats = new ExaMonStats(p);
		CompositeData module = null;
		// Polls up to 50 times, 200 ms apart (about 10 s), until the monitor reports a module for
		// app1.
		for (int i = 0; i < 50 && module == null; i++) {
			Thread.sleep(200);
			module = stats.getStatsModules().get(new Object[] { "app1" });
		}
		// Two agents, one for each seeded customer; Order's Max is checked against 2.
		assertEquals(2, module.get("NumOfAgent"));
		TabularData entities = (TabularData) module.get("EntityInformation");
		assertEquals(2, entities.get(new Object[] { "Customer" }).get("Current"));
		assertEquals(2, entities.get(new Object[] { "Order" }).get("Max"));
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = ExaRunTest.class.getResourceAsStream("/" + name)) {
			// If the resource is missing, getResourceAsStream returns null and readAllBytes throws
			// NullPointerException.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static File write(String name, String text) throws IOException {
		// TemporaryFolder.newFile fails if the name already exists, so each name can be written
		// only once per cluster start.
		File f = tmp.newFile(name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/** Runs a main in its own JVM and returns its output. */
	static String run(String jvmOption, String mainClass, String... args) throws Exception {
		// Uses the same class path as the test JVM, with the single JVM option placed before the
		// main class.
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), jvmOption, mainClass));
		cmd.addAll(Arrays.asList(args));
		File out = tmp.newFile();
		// Runs in appDir, with stderr merged into a temp file that is read once the process ends.
		Process p = new ProcessBuilder(cmd).directory(appDir).redirectErrorStream(true).redirectOutput(out).start();
		processes.add(p);
		// Waits at most 60 s, then kills the process whether or not it finished, and returns
		// whatever it had written.
		p.waitFor(60, java.util.concurrent.TimeUnit.SECONDS);
		p.destroyForcibly();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	private static boolean isFree(int port) {
		// Binding and at once closing shows whether the port is free now; another process can
		// still take it afterwards.
		try (ServerSocket s = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
