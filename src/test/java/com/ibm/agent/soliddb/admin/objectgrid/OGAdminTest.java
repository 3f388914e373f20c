/*
 * Starts two grid server JVMs from a generated descriptor, loads 25 entries through a client
 * session, then runs OGAdmin as a separate process against the first server's JMX port and checks
 * the map listing it prints. start launches one server and blocks until its output file says
 * "server <name> ready". stop runs after each test and destroys every process recorded in started.
 */
package com.ibm.agent.soliddb.admin.objectgrid;

import static com.ibm.agent.soliddb.samples.SampleCluster.freePort;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.Session;
import com.ibm.websphere.objectgrid.server.ServerMain;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * OGAdmin against a running stand-in grid of two servers (the catalog server s1 with partitions 0
 * and 1, s2 with partition 2), each in its own JVM.
 */
public class OGAdminTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	List<Process> started = new ArrayList<Process>();

	@After
	public void stop() throws Exception {
		for (Process p : started) {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test(timeout = 60000)
	public void printsMapSizes() throws Exception {
		// OGAdmin's code location is the only classpath entry for the servers and for OGAdmin, so
		// the grid classes must load from the same place.
		String classpath = new File(OGAdmin.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		File dir = tmp.getRoot();
		// Grid G is split into 3 partitions and holds two maps, m1 and m2.
		Files.write(new File(dir, "grid.xml").toPath(), ("<objectGrids><objectGrid name=\"G\" partitions=\"3\">"
			+ "<backingMap name=\"m1\"/><backingMap name=\"m2\"/></objectGrid></objectGrids>").getBytes(StandardCharsets.UTF_8));
		// port is s1's listening port, which s2 and the client use as the catalog; jmxPort is
		// where OGAdmin reads the MBeans.
		int port = freePort(), jmxPort = freePort();
		start(dir, "s1", classpath, ServerMain.class.getName(), "-descriptor", "grid.xml", "-port", "" + port, "-jmxPort", "" + jmxPort,
			"-name", "s1", "-partitions", "G=0,1");
		// s2 starts only after s1 is ready, because it joins through s1's catalog.
		start(dir, "s2", classpath, ServerMain.class.getName(), "-descriptor", "grid.xml", "-catalog", "localhost:" + port,
			"-name", "s2");

		ObjectGrid grid = ObjectGridManagerFactory.getObjectGridManager().getObjectGrid(
			ObjectGridManagerFactory.getObjectGridManager().connect("localhost:" + port, null, null), "G");
		Session session = grid.getSession();
		// All 25 inserts commit in one transaction: 20 keys into m1 and 5 into m2.
		session.begin();
		for (int i = 0; i < 20; i++) session.getMap("m1").insert("k" + i, "v");
		for (int i = 0; i < 5; i++) session.getMap("m2").insert("k" + i, "v");
		session.commit();

		Process p = new ProcessBuilder(java, "-cp", classpath, OGAdmin.class.getName(),
			"-jmx:service:jmx:rmi:///jndi/rmi://localhost:" + jmxPort + "/objectgrid/MBeanServer", "-grid:G")
			.directory(dir).redirectErrorStream(true).start();
		// Output is read fully before waitFor, so OGAdmin cannot block on a full pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		assertTrue(out, out.contains("Listing Maps for s1") && out.contains("Listing Maps for s2"));
		// 25 = 20 entries in m1 + 5 entries in m2, counted across both servers.
		assertTrue(out, out.contains("Total Domain Count: 25"));
		// every map of every partition is listed once, and the sizes add up per map
		int[] sizes = new int[2];
		int lines = 0;
		// Only primary shards are matched, and the partition number is a single digit.
		Matcher m = Pattern.compile("Map Name: m(\\d)  Partition #: \\d  Map Size: (\\d+)  Shard Type: Primary").matcher(out);
		while (m.find()) {
			sizes[Integer.parseInt(m.group(1)) - 1] += Integer.parseInt(m.group(2));
			lines++;
		}
		// 2 maps × 3 partitions = 6 primary lines.
		assertEquals(6, lines);
		assertEquals(20, sizes[0]);
		assertEquals(5, sizes[1]);
	}

	void start(File dir, String name, String classpath, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(java, "-cp", classpath));
		cmd.addAll(Arrays.asList(args));
		File out = new File(dir, name + ".out");
		started.add(new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start());
		// Polls up to 200 times 50 ms apart, about 10 seconds, for the server's ready line.
		for (int i = 0; i < 200; i++) {
			if (out.exists() && new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).contains("server " + name + " ready")) return;
			Thread.sleep(50);
		}
		throw new AssertionError(name + " did not start: " + new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}
}
