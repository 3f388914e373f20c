/*
 * Builds one partition's agent server on an in-memory H2 database. It creates the agent-key,
 * children, delegate, Counter and Registry tables and defines each as a grid map loaded by
 * IonianLoader. It then registers an AgentServerBoot for the grid's transaction callback,
 * initializes it, and starts the grid, the AgentServer and the configured services, all once for
 * the class. Tests create "counter" agents, post or send messages, and read committed rows
 * straight from H2 through the shared connection. The last test drives a StandardQueueManager on
 * its own to check the order in which it hands out messages per agent key. @AfterClass stops the
 * server, unregisters the boot and drops the schema.
 */
package com.ibm.agent.objectcache.og;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.agent.AgentKey;
import com.ibm.agent.Message;
import com.ibm.agent.manager.AgentManager;
import com.ibm.agent.objectgrid.AgentServer;
import com.ibm.agent.objectgrid.Ticket;
import com.ibm.agent.objectgrid.impl.AgentServerImpl;
import com.ibm.agent.qm.StandardQueueManager;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Runs the agent server of one partition of a stand-in grid over H2. The test begins behind the
 * licence check: it builds what AgentServerBoot builds after it (initialize: data source pool,
 * ServerObjectGrid record cache, OGAgentManager, XMLConfig from core-agent.xml, manager.start),
 * starts the grid's loaders, AgentServer and the configured services, as the boot's starter does.
 */
public class AgentServerRunTest {
	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive when connections close, so every
	 * connection to this URL sees the same tables until the JVM ends or DROP ALL OBJECTS runs.
	 */
	private static final String URL = "jdbc:h2:mem:cetacore;DB_CLOSE_DELAY=-1";

	/**
	 * Each test has 30 seconds, which also bounds the polling loop in awaitColumn.
	 */
	@Rule
	public Timeout timeout = Timeout.seconds(30);

	/**
	 * Shared by all tests for direct reads; closing it is left to stopServer.
	 */
	static Connection db;
	static AgentServerBoot boot;
	static AgentManager manager;
	static Ticket ticket;

	@BeforeClass
	public static void startServer() throws Exception {
		db = DriverManager.getConnection(URL, "sa", "");
		try (Statement s = db.createStatement()) {
			s.execute("CREATE TABLE AgentKeyTable(AgentKey VARCHAR(64) PRIMARY KEY, AgentType VARCHAR(64), AgentRootKey VARCHAR(64), AgentPartition VARCHAR(64), AgentParentKey VARCHAR(64))");
			s.execute("CREATE TABLE AgentChildrenTable(AgentKey VARCHAR(64), ChildAgentKey VARCHAR(64), AgentPartition VARCHAR(64), PRIMARY KEY(AgentKey, ChildAgentKey))");
			s.execute("CREATE TABLE AgentDelegateTable(AgentKey VARCHAR(64), Package VARCHAR(64), Message VARCHAR(64), DelegatedAgentKey VARCHAR(64), AgentPartition VARCHAR(64), PRIMARY KEY(AgentKey, Package, Message))");
			s.execute("CREATE TABLE Counter(id VARCHAR(64) PRIMARY KEY, total INT)");
			s.execute("CREATE TABLE Registry(id VARCHAR(64) PRIMARY KEY, hits INT)");
		}
		IonianServerTransactionCallback callback = new IonianServerTransactionCallback();
		callback.setAgentDef("core-agent.xml");
		callback.setDataSourceDef("core-datasource.xml");
		ObjectGrid og = ObjectGridManagerFactory.getObjectGridManager().createObjectGrid("CoreRunTest");
		og.setTransactionCallback(callback);
		// Every table has a map of the same name whose IonianLoader loads and stores its records.
		for (String map : new String[] {"AgentKeyTable", "AgentChildrenTable", "AgentDelegateTable", "Counter", "Registry"}) {
			og.defineMap(map).setLoader(new IonianLoader());
		}
		// the partition's boot object, registered as getAgentServerBoot registers it
		boot = new AgentServerBoot();
		// The fields are set directly, and the boot is put in AgentServerBoot.boot under its
		// callback, as getAgentServerBoot would do. stopServer removes that entry.
		boot.objectGrid = og;
		boot.callback = callback;
		callback.setAgentServerBoot(boot);
		AgentServerBoot.boot.put(callback, boot);
		// The static pool is cleared so initialize starts without one, and it is cleared again in
		// stopServer.
		AgentServerImpl.setDataSourcePool(null);

		assertTrue(boot.initialize(0));
		manager = boot.getAgentManager();
		// A non-null meta info shows that core-agent.xml defined the counter type used by the
		// tests.
		assertNotNull(manager.getAgentTypeMetaInfo("counter"));
		og.getSession(); // the grid starts: its callback, then each map's IonianLoader.preloadMap
		assertTrue(boot.isBackingMapConfigured());
		// The ticket is kept because AgentServer.stop needs it.
		ticket = AgentServer.start();
		StartServiceCommand command = new StartServiceCommand(manager, boot.services);
		((OGAgentManager) manager).postCommand(command);
		command.waitForExecution();
		assertNull(command.getException());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		// The null checks let cleanup run even when startServer failed partway.
		if (ticket != null) {
			AgentServer.stop(ticket);
		}
		if (boot != null) {
			AgentServerBoot.boot.remove(boot.callback);
		}
		AgentServerImpl.setDataSourcePool(null);
		if (db != null) {
			try (Statement s = db.createStatement()) {
				s.execute("DROP ALL OBJECTS");
			}
			db.close();
		}
	}

	private static Message message(String type) {
		return manager.getMessageFactory().getMessage("test", type);
	}

	private static Object column(String sql) throws Exception {
		try (Statement s = db.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			// Returns the first column of the first row, or null when there is no row, which the
			// absence checks use.
			return rs.next() ? rs.getObject(1) : null;
		}
	}

	/** Waits for the row the server commits in a transaction of its own. */
	private static void awaitColumn(String sql, Object expected) throws Exception {
		// Calling equals on expected tolerates a null column while the row is still missing; only
		// the Timeout rule ends the loop if the row never comes.
		while (!expected.equals(column(sql))) {
			Thread.sleep(20);
		}
	}

	@Test
	public void postRunsHandlerAndCommitsRecord() throws Exception {
		// The counter starts at 1, so adding 5 must give 6.
		manager.createAgent(new AgentKey("p1"), "counter", new Object[] {"p1", 1});
		assertEquals("counter", column("SELECT AgentType FROM AgentKeyTable WHERE AgentKey = 'p1'"));
		Message add = message("add");
		add.set("n", 5);
		manager.post(new AgentKey("p1"), add);
		// post returns before the handler runs, so the test polls for the committed row.
		awaitColumn("SELECT total FROM Counter WHERE id = 'p1'", 6);
	}

	@Test
	public void sendGetsHandlersReply() throws Exception {
		manager.createAgent(new AgentKey("s1"), "counter", new Object[] {"s1", 3});
		Message reply = manager.send(new AgentKey("s1"), message("get"));
		assertEquals("value", reply.getType());
		assertEquals(Integer.valueOf(3), reply.getInt("n"));
	}

	@Test
	public void childsReplyReachesSender() throws Exception {
		manager.createAgent(new AgentKey("p2"), "counter", new Object[] {"p2", 0});
		Message spawn = message("spawn");
		spawn.set("child", "c2");
		spawn.set("n", 7);
		// spawn creates child c2 under p2 with 7, which the parent, root and children rows below
		// record.
		manager.send(new AgentKey("p2"), spawn);
		assertEquals("p2", column("SELECT AgentParentKey FROM AgentKeyTable WHERE AgentKey = 'c2'"));
		assertEquals("p2", column("SELECT AgentRootKey FROM AgentKeyTable WHERE AgentKey = 'c2'"));
		assertEquals("c2", column("SELECT ChildAgentKey FROM AgentChildrenTable WHERE AgentKey = 'p2'"));
		Message ask = message("ask");
		ask.set("child", "c2");
		// The parent's total must become the child's 7 once the posted ask is handled.
		manager.post(new AgentKey("p2"), ask);
		awaitColumn("SELECT total FROM Counter WHERE id = 'p2'", 7);
		assertEquals(7, column("SELECT total FROM Counter WHERE id = 'c2'"));
	}

	@Test
	public void delegatedMessageGoesToChild() throws Exception {
		manager.createAgent(new AgentKey("p3"), "counter", new Object[] {"p3", 0});
		Message spawn = message("spawn");
		spawn.set("child", "c3");
		spawn.set("n", 0);
		manager.send(new AgentKey("p3"), spawn);
		Message delegate = message("delegate");
		delegate.set("child", "c3");
		manager.send(new AgentKey("p3"), delegate);
		// After delegate, an add sent to p3 is handled by c3: c3 gets 4 and p3 stays at 0.
		assertEquals("c3", column("SELECT DelegatedAgentKey FROM AgentDelegateTable WHERE AgentKey = 'p3'"));
		Message add = message("add");
		add.set("n", 4);
		manager.send(new AgentKey("p3"), add);
		assertEquals(4, column("SELECT total FROM Counter WHERE id = 'c3'"));
		assertEquals(0, column("SELECT total FROM Counter WHERE id = 'p3'"));
	}

	@Test
	public void startedServiceAndQuery() throws Exception {
		// The started service has already created the registry agent reg with one hit.
		assertEquals(1, column("SELECT hits FROM Registry WHERE id = 'reg'"));
		assertEquals("registry", column("SELECT AgentType FROM AgentKeyTable WHERE AgentKey = 'reg'"));
		manager.createAgent(new AgentKey("q1"), "counter", new Object[] {"q1", 100});
		manager.createAgent(new AgentKey("q2"), "counter", new Object[] {"q2", 200});
		Message census = message("census");
		census.set("n", 150);
		// q1 at 100 and q2 at 200 lie on either side of 150, and the counters other tests create
		// all stay far below 150. The expected 1 therefore holds in any test order.
		assertEquals(Integer.valueOf(1), manager.send(new AgentKey("q1"), census).getInt("n"));
	}

	@Test
	public void disposedChildIsGone() throws Exception {
		manager.createAgent(new AgentKey("p4"), "counter", new Object[] {"p4", 0});
		Message spawn = message("spawn");
		spawn.set("child", "c4");
		spawn.set("n", 1);
		manager.send(new AgentKey("p4"), spawn);
		// The two-part key names child c4 under parent p4.
		manager.send(new AgentKey("c4", "p4"), message("dispose"));
		assertNull(column("SELECT AgentKey FROM AgentKeyTable WHERE AgentKey = 'c4'"));
		assertNull(column("SELECT id FROM Counter WHERE id = 'c4'"));
		assertNull(column("SELECT ChildAgentKey FROM AgentChildrenTable WHERE AgentKey = 'p4'"));
		assertFalse(manager.exists(new AgentKey("c4", "p4")));
	}

	@Test
	public void throwingHandlerRollsBack() throws Exception {
		manager.createAgent(new AgentKey("f1"), "counter", new Object[] {"f1", 2});
		try {
			// fail throws an AssertionError, which is not an Exception, so the catch below cannot
			// swallow it.
			manager.send(new AgentKey("f1"), message("fail"));
			fail("the handler's exception is not reported");
		} catch (Exception e) {
			// the handler threw
		}
		// Both the row and the agent's reply keep 2, so the failed handler's change was rolled
		// back.
		assertEquals(2, column("SELECT total FROM Counter WHERE id = 'f1'"));
		assertEquals(Integer.valueOf(2), manager.send(new AgentKey("f1"), message("get")).getInt("n"));
	}

	@Test
	public void queueKeepsMessagePostedAfterTakenTail() throws Exception {
		StandardQueueManager queue = new StandardQueueManager();
		AgentKey a = new AgentKey("qa"), b = new AgentKey("qb");
		Message first = message("add"), second = message("add"), third = message("add"), fourth = message("get");
		queue.post(a, first, null);
		// Taking the first message marks qa as running until executed(a, first) is called.
		assertSame(first, queue.getMessage().getMessage());
		queue.post(a, second, null);
		queue.post(b, third, null);
		// qa is running, so its message is skipped and qb's, the last one, is taken
		assertSame(third, queue.getMessage().getMessage());
		queue.post(b, fourth, null);
		// executed frees each key, so qa's pending second becomes available ahead of qb's fourth.
		queue.executed(a, first);
		queue.executed(b, third);
		assertSame(second, queue.getMessage().getMessage());
		// The thread stops the queue after 2 seconds, so a lost message ends the blocking
		// getMessage instead of leaving it waiting.
		new Thread(() -> { try { Thread.sleep(2000); } catch (InterruptedException e) { } queue.stop(); }).start();
		assertSame(fourth, queue.getMessage().getMessage());
	}
}
