package com.ibm.agent.soliddb;

import static com.ibm.agent.soliddb.samples.SampleCluster.awaitLog;
import static com.ibm.agent.soliddb.samples.SampleCluster.freePort;
import static com.ibm.agent.soliddb.samples.SampleCluster.log;
import static com.ibm.agent.soliddb.samples.SampleCluster.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.objectcache.og.AgentServerBoot;
import com.ibm.agent.objectcache.og.BehindCheckLoader;
import com.ibm.agent.objectgrid.AgentServer;
import com.ibm.agent.region.RegionManager;
import com.ibm.agent.tool.solid.TriggerGenerator;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.datagrid.MapGridAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.h2.tools.Server;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs a one-region cluster from conf/ as two grid server JVMs of the grid stand-in: "solid1" of the
 * solidDB type and "app1" of the user type "app". The test grid descriptor is conf/objectgrid.xml
 * with the test's catalog port and, on map "agentserver", BehindCheckLoader in place of BootLoader,
 * so that each partition starts behind the licence check. The admin commands run as their own JVMs.
 */
public class RegionServerRunTest {
	private static final String SQLEXECUTE = "com.ibm.agent.soliddb.admin.command.SQLExecute";
	private static final String SQLQUERY = "com.ibm.agent.soliddb.admin.command.SQLQuery";
	private static final String JAVA = new File(System.getProperty("java.home"), "bin/java").getPath();
	private static final String TABLE = "CREATE TABLE T1 (ID INT NOT NULL, NAME VARCHAR(20), PRIMARY KEY (ID));";
	private static final String[] SOLID_FILES = { "solid.ini.standalone_template", "solid.ini.hotstandby_template",
			"createtables.sql.template", "initdb.sh" };

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final List<Process> processes = new ArrayList<Process>();
	private String catalog;
	private String solidUrl;
	private File solidDir;
	private File appDir;
	private Process solid;
	private Process app;

	/**
	 * Starts solid1 and a second server (app1, or another solidDB-type server) from the cluster
	 * config (conf/ceta.xml unless given). They run in directories with the templates and the init
	 * command of conf/ (solid1's with the given tables added), on free ports (ceta.port) unless the
	 * config gives solid1 a region port.
	 */
	private void startCluster(String config, String tables, int regionPort, String second) throws Exception {
		int catalogPort = freePort();
		int solidPort = regionPort > 0 ? regionPort : freePort();
		solidUrl = "jdbc:solid://localhost:" + solidPort + "/dba/dba";
		catalog = "localhost:" + catalogPort;
		String descriptor = new String(Files.readAllBytes(new File("conf/objectgrid.xml").toPath()), StandardCharsets.UTF_8)
				.replace("localhost:2809", catalog)
				.replace("conf/ceta.xml", config)
				.replace("conf/agent.xml", new File("conf/agent.xml").getAbsolutePath())
				.replace("com.ibm.agent.objectcache.og.BootLoader", "com.ibm.agent.objectcache.og.BehindCheckLoader");
		File descriptorFile = tmp.newFile("objectgrid.xml");
		Files.write(descriptorFile.toPath(), descriptor.getBytes(StandardCharsets.UTF_8));
		solidDir = tmp.newFolder("solid1");
		for (String t : SOLID_FILES) {
			Files.copy(new File("conf", t).toPath(), new File(solidDir, t).toPath());
		}
		Files.write(new File(solidDir, "createtables.sql.template").toPath(), tables.getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		appDir = tmp.newFolder(second);
		for (String t : SOLID_FILES) {
			Files.copy(new File("conf", t).toPath(), new File(appDir, t).toPath());
		}
		List<String> args = new ArrayList<String>(Arrays.asList("-descriptor", descriptorFile.getPath(), "-port",
				"" + catalogPort, "-jmxPort", "" + freePort(), "-partitions", "ServerInfo=0;Ionian=0"));
		if (regionPort <= 0) {
			args.add(0, "-Dceta.port=" + solidPort);
		}
		solid = startServer(solidDir, "solid1", args.toArray(new String[0]));
		processes.add(solid);
		awaitLog(solidDir, "server solid1 ready");
		app = startServer(appDir, second, "-Dceta.port=" + freePort(), "-descriptor", descriptorFile.getPath(), "-catalog",
				catalog, "-grids", "Ionian", "-partitions", "Ionian=1");
		processes.add(app);
		BehindCheckLoader.awaitOpen(new File(solidDir, "out.log"));
		BehindCheckLoader.awaitOpen(new File(appDir, "out.log"));
	}

	private void startCluster() throws Exception {
		startCluster(new File("conf/ceta.xml").getAbsolutePath(), "", 0, "app1");
	}

	@After
	public void destroyServers() {
		for (Process p : processes) {
			p.destroyForcibly();
		}
	}

	/** The solidDB server boots from the template and runs its extension; both servers are OPEN. */
	@Test
	public void serverBoot() throws Exception {
		startCluster();
		RegionManager rm = new RegionManager(catalog);
		assertEquals(RegionManager.STATUS_OPEN, rm.getStatus("solid1"));
		assertEquals(RegionManager.STATUS_OPEN, rm.getStatus("app1"));
		assertTrue(new String(Files.readAllBytes(new File(solidDir, "solid.ini").toPath())).contains("Listen = tcp "));
		assertTrue(log(solidDir).contains("##### initialize.OK #####"));
		assertTrue(log(solidDir).contains("##### start #####  serverRole:PRIMARY,regionName:region1"));
		assertTrue(log(appDir).contains("##### start #####  serverRole:PRIMARY,regionName:region1"));
	}

	@Test
	public void showRegionAndStartRegion() throws Exception {
		startCluster();
		String shown = run(null, "com.ibm.agent.soliddb.admin.command.ShowRegion", "-catalog:" + catalog);
		assertTrue(shown, shown.contains("solid1") && shown.contains("app1") && shown.contains("OPEN"));
		run(null, "com.ibm.agent.soliddb.admin.command.StartRegion", "-catalog:" + catalog, "-region:region1", "-stop");
		assertFalse(new RegionManager(catalog).getRegion("region1").getStarted());
		run(null, "com.ibm.agent.soliddb.admin.command.StartRegion", "-catalog:" + catalog, "-region:region1", "-start");
		assertTrue(new RegionManager(catalog).getRegion("region1").getStarted());
	}

	/** A table of one row made and read through CarryAgent on the solidDB server; createtables.sql ran at boot. */
	@Test
	public void sqlExecuteQueryAndCLSql() throws Exception {
		startCluster();
		String[] login = { "-catalog:" + catalog, "-user:dba", "-password:dba" };
		run(null, SQLEXECUTE, cat(login, "-sql:create table t1 (id int primary key, name varchar(20))", "solid1"));
		run(null, SQLEXECUTE, cat(login, "-sql:insert into t1 values (1, 'one')", "solid1"));
		String out = run(null, SQLQUERY, cat(login, "-sql:select_name_from_t1", "-r:true", "solid1"));
		assertTrue(out, out.contains("{one,}"));
		out = run(null, SQLQUERY, cat(login, "-sql:select count(*) from AgentKeyTable", "solid1"));
		assertTrue(out, out.contains("{0,}"));
		out = run("solid1@insert into t1 values (2, 'two')\nall@select name from t1 where id = 2\nquit\n",
				"com.ibm.agent.soliddb.admin.command.CLSql", login);
		assertTrue(out, out.contains("{two,}"));
	}

	/**
	 * The agents of conf/agent.xml take messages in solid1's partition, reached as an application's grid agent reaches
	 * them (AgentServer.getAgentManager of its grid); their records are rows of solid1's solidDB.
	 */
	@Test
	public void agentsTakeMessages() throws Exception {
		startCluster();
		ObjectGridManager ogm = ObjectGridManagerFactory.getObjectGridManager();
		Session session = ogm.getObjectGrid(ogm.connect(catalog, null, null), "Ionian").getSession();
		String key = "k0";
		for (int i = 1; (key.hashCode() & 0x7fffffff) % 2 != 0; i++) {
			key = "k" + i;
		}
		Map<?, ?> results = session.getMap(AgentServerBoot.AGENTSERVER).getAgentManager()
				.callMapAgent(new CounterAgent(), Collections.singleton(key));
		assertEquals(Arrays.asList(15, 14, 15, 2), results.get(key));
		String out = run(null, SQLQUERY, "-catalog:" + catalog, "-user:dba", "-password:dba", "-sql:select id, total from Counter order by id", "solid1");
		assertTrue(out, out.contains("{alpha,15,}") && out.contains("{beta,14,}") && out.contains("{gamma,15,}"));
	}

	/** Creates counters alpha, beta and gamma, adds to each, gets their totals and counts those of at least 15. */
	public static class CounterAgent implements MapGridAgent {
		private static final long serialVersionUID = 1L;

		public Object process(Session session, ObjectMap map, Object key) {
			try {
				AgentManager manager = AgentServer.getAgentManager(session.getObjectGrid());
				List<Integer> totals = new ArrayList<Integer>();
				String[] ids = { "alpha", "beta", "gamma" };
				for (int i = 0; i < ids.length; i++) {
					manager.createAgent(new AgentKey(ids[i]), "counter", new Object[] { ids[i], 10 });
					Message add = manager.getMessageFactory().getMessage("test", "add");
					add.set("n", i == 1 ? 4 : 5);
					manager.send(new AgentKey(ids[i]), add);
					totals.add(manager.send(new AgentKey(ids[i]), manager.getMessageFactory().getMessage("test", "get")).getInt("n"));
				}
				Message census = manager.getMessageFactory().getMessage("test", "census");
				census.set("n", 15);
				totals.add(manager.send(new AgentKey("alpha"), census).getInt("n"));
				return totals;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public Map processAllEntries(Session session, ObjectMap map) {
			return null;
		}
	}

	/** A KillCluster with a wrong password is refused on each server, and both stay up. */
	@Test
	public void wrongPasswordRefused() throws Exception {
		startCluster();
		String out = run(null, "com.ibm.agent.soliddb.admin.command.KillCluster", "-catalog:" + catalog, "-user:dba",
				"-password:wrong");
		assertTrue(out, out.contains("invalid user or password"));
		assertFalse(solid.waitFor(4, TimeUnit.SECONDS));
		assertTrue(app.isAlive());
	}

	/** Kill ends app1's JVM; Stop closes solid1's database and ends its JVM (which hosts the catalog). */
	@Test
	public void killAndStop() throws Exception {
		startCluster();
		run(null, "com.ibm.agent.soliddb.admin.command.Kill", "-catalog:" + catalog, "-user:dba", "-password:dba", "app1");
		assertTrue(app.waitFor(30, TimeUnit.SECONDS));
		String out = run(null, "com.ibm.agent.soliddb.admin.command.Stop", "-catalog:" + catalog, "-user:dba",
				"-password:dba", "solid1");
		assertTrue(out, out.contains("solidDB[solid1] was stopped successfully"));
		assertTrue(solid.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	public void stopCluster() throws Exception {
		startCluster();
		run(null, "com.ibm.agent.soliddb.admin.command.StopCluster", "-catalog:" + catalog, "-user:dba", "-password:dba");
		assertTrue(app.waitFor(30, TimeUnit.SECONDS));
		assertTrue(solid.waitFor(30, TimeUnit.SECONDS));
	}

	@Test
	public void killCluster() throws Exception {
		startCluster();
		run(null, "com.ibm.agent.soliddb.admin.command.KillCluster", "-catalog:" + catalog, "-user:dba", "-password:dba");
		assertTrue(app.waitFor(30, TimeUnit.SECONDS));
		assertTrue(solid.waitFor(30, TimeUnit.SECONDS));
	}

	/** With a secondary in the cluster config, a second solidDB-type server is the region's hot standby. */
	@Test
	public void hotStandbyPair() throws Exception {
		String config = new String(Files.readAllBytes(new File("conf/ceta.xml").toPath()), StandardCharsets.UTF_8)
				.replace("<soliddb primary=\"1\" secondary=\"0\"", "<soliddb primary=\"1\" secondary=\"1\"");
		File configFile = tmp.newFile("ceta.xml");
		Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
		startCluster(configFile.getAbsolutePath(), "", 0, "solid2");
		RegionManager rm = new RegionManager(catalog);
		assertEquals("solid2", rm.getSecondaryServerName("region1"));
		assertEquals(RegionManager.STATUS_OPEN, rm.getStatus("solid1"));
		assertEquals(RegionManager.STATUS_OPEN, rm.getStatus("solid2"));
		assertTrue(new String(Files.readAllBytes(new File(appDir, "solid.ini").toPath())).contains("HSBEnabled = yes"));
		assertTrue(log(appDir).contains("##### start #####  serverRole:SECONDARY,regionName:region1"));
	}

	/** A region port of the solidDB type in the cluster config is the port solidDB listens on. */
	@Test
	public void regionPort() throws Exception {
		int port = freePort();
		String config = new String(Files.readAllBytes(new File("conf/ceta.xml").toPath()), StandardCharsets.UTF_8)
				.replace("<extensionref name=\"test\"/>\n\t\t</soliddb>",
						"<regionport region=\"region1\" port=\"" + port + "\"/>\n\t\t</soliddb>");
		File configFile = tmp.newFile("ceta.xml");
		Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
		startCluster(configFile.getAbsolutePath(), "", port, "app1");
		assertTrue(new String(Files.readAllBytes(new File(solidDir, "solid.ini").toPath())).contains("Listen = tcp " + port));
		Class.forName("solid.jdbc.SolidDriver");
		try (Connection r = DriverManager.getConnection(solidUrl, "dba", "dba")) {
			assertEquals(0L, awaitColumn(r, "SELECT COUNT(*) FROM AgentKeyTable"));
		}
	}

	/**
	 * The loader extension on both servers: the master's rows are preloaded into solid1's
	 * database, then a row written to the master with its T1_log entry is carried over by app1's
	 * LoaderThread and LoaderAgent into solid1's database.
	 */
	@Test
	public void loaderExtension() throws Exception {
		int masterPort = freePort();
		Server master = Server.createTcpServer("-tcpPort", "" + masterPort).start();
		try (Connection m = DriverManager.getConnection("jdbc:h2:mem:master;DB_CLOSE_DELAY=-1", "sa", "")) {
			Statement ms = m.createStatement();
			ms.execute(TABLE);
			ms.execute("CREATE TABLE T1_log (ID INT NOT NULL, UPDATETIME TIMESTAMP, TYPE INT, PRIMARY KEY (ID))");
			ms.execute("INSERT INTO T1 VALUES (1, 'one')");
			// the statement file as tool.solid.TriggerGenerator writes it from the table's DDL
			File ddl = tmp.newFile("t1.ddl");
			Files.write(ddl.toPath(), TABLE.getBytes(StandardCharsets.UTF_8));
			String base = new File(tmp.getRoot(), "t1").getPath();
			TriggerGenerator.main(new String[] { "-f:" + ddl.getPath(), "-o:" + base, "-i:200" });
			File statements = new File(base + ".xml");
			String config = new String(Files.readAllBytes(new File("conf/ceta.xml").toPath()), StandardCharsets.UTF_8)
					.replace("<extensionref name=\"test\"/>", "<extensionref name=\"loader\"/>")
					.replace("</extensions>", "<extension name=\"loader\" class=\"com.ibm.agent.soliddb.loader.extension.LoaderExtension\">"
							+ "<property name=\"masterDataSourceRef\" value=\"master\"/>"
							+ "<property name=\"replicaDataSourceRef\" value=\"solidDB\"/>"
							+ "<property name=\"statementFile\" value=\"" + statements.getAbsolutePath() + "\"/>"
							+ "</extension></extensions>")
					.replace("</resources>", "<datasource name=\"master\"><jdbc class=\"org.h2.Driver\" url=\"jdbc:h2:tcp://localhost:"
							+ masterPort + "/mem:master\" user=\"sa\" password=\"\"/></datasource></resources>");
			File configFile = tmp.newFile("ceta.xml");
			Files.write(configFile.toPath(), config.getBytes(StandardCharsets.UTF_8));
			startCluster(configFile.getAbsolutePath(), TABLE + "\n", 0, "app1");

			Class.forName("solid.jdbc.SolidDriver");
			try (Connection r = DriverManager.getConnection(solidUrl, "dba", "dba")) {
				assertEquals("one", awaitColumn(r, "SELECT NAME FROM T1 WHERE ID = 1"));
				ms.execute("INSERT INTO T1 VALUES (2, 'two')");
				ms.execute("INSERT INTO T1_log VALUES (2, CURRENT_TIMESTAMP, 0)");
				assertEquals("two", awaitColumn(r, "SELECT NAME FROM T1 WHERE ID = 2"));
			}
		} finally {
			master.stop();
		}
	}

	private static Object awaitColumn(Connection con, String sql) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(sql)) {
				if (rs.next()) {
					return rs.getObject(1);
				}
			}
			con.commit();
			Thread.sleep(200);
		}
		return null;
	}

	private static String[] cat(String[] a, String... b) {
		String[] c = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/** Runs a main in its own JVM and returns its output. */
	private String run(String stdin, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(JAVA, "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		File out = tmp.newFile();
		Process p = new ProcessBuilder(cmd).directory(solidDir).redirectErrorStream(true).redirectOutput(out).start();
		processes.add(p);
		if (stdin != null) {
			p.getOutputStream().write(stdin.getBytes(StandardCharsets.UTF_8));
		}
		p.getOutputStream().close();
		p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}
}
