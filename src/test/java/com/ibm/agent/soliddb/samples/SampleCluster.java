package com.ibm.agent.soliddb.samples;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.ibm.agent.objectcache.og.BehindCheckLoader;
import com.ibm.agent.stats.server.StatsServer;
import com.ibm.agent.tool.solid.Child;

/**
 * Test-only: the one-region cluster of conf/ as two grid server JVMs of the grid stand-in, "solid1" of the solidDB
 * type and "app1" of the user type "app", each partition started behind the licence check (BehindCheckLoader on map
 * "agentserver"). The samples' tables go into solid1's createtables.sql; the cluster config may be edited.
 */
public final class SampleCluster {
	public final File dir;
	public final String catalog;
	public final File solidDir;
	public final File appDir;
	private final List<Process> processes = new ArrayList<Process>();

	public SampleCluster(File dir, String tables, String... configReplacements) throws Exception {
		this.dir = dir;
		int catalogPort = freePort();
		catalog = "localhost:" + catalogPort;
		String config = read(new File("conf/ceta.xml"));
		for (int i = 0; i < configReplacements.length; i += 2) {
			config = config.replace(configReplacements[i], configReplacements[i + 1]);
		}
		File configFile = write(new File(dir, "ceta.xml"), config);
		String descriptor = read(new File("conf/objectgrid.xml")).replace("localhost:2809", catalog)
				.replaceAll("\"[^\"]*ceta\\.xml\"", "\"" + configFile.getAbsolutePath() + "\"")
				.replace("conf/agent.xml", new File("conf/agent.xml").getAbsolutePath())
				.replace("com.ibm.agent.objectcache.og.BootLoader", "com.ibm.agent.objectcache.og.BehindCheckLoader");
		File descriptorFile = write(new File(dir, "objectgrid.xml"), descriptor);
		solidDir = new File(dir, "solid1");
		appDir = new File(dir, "app1");
		solidDir.mkdir();
		appDir.mkdir();
		for (String t : new String[] { "solid.ini.standalone_template", "solid.ini.hotstandby_template", "createtables.sql.template",
				"initdb.sh" }) {
			Files.copy(new File("conf", t).toPath(), new File(solidDir, t).toPath());
		}
		Files.write(new File(solidDir, "createtables.sql.template").toPath(), tables.getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		try {
			server(solidDir, "solid1", "-Dceta.port=" + freePort(), "-descriptor", descriptorFile.getPath(), "-port",
					"" + catalogPort, "-jmxPort", "" + freePort(), "-partitions", "ServerInfo=0;Ionian=0");
			BehindCheckLoader.awaitOpen(new File(solidDir, "out.log"));
			server(appDir, "app1", "-descriptor", descriptorFile.getPath(), "-catalog", catalog, "-grids", "Ionian",
					"-partitions", "Ionian=1");
			BehindCheckLoader.awaitOpen(new File(appDir, "out.log"));
		} catch (Exception e) {
			stop();
			throw e;
		}
	}

	public void stop() {
		for (Process p : processes) {
			p.destroyForcibly();
		}
	}

	/** Runs a main in its own JVM in the directory (at most a minute) and returns its output. */
	public static String run(File dir, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList("java", "-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		File out = File.createTempFile("out", ".log", dir);
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
		p.getOutputStream().close();
		p.waitFor(60, TimeUnit.SECONDS);
		p.destroyForcibly();
		return read(out);
	}

	public static String log(File serverDir) throws IOException {
		return read(new File(serverDir, "out.log"));
	}

	public static void awaitLog(File serverDir, String text) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!log(serverDir).contains(text)) {
			if (System.currentTimeMillis() > end || log(serverDir).contains(" failed")) {
				throw new AssertionError("no \"" + text + "\" in " + serverDir + ":\n" + log(serverDir));
			}
			Thread.sleep(200);
		}
	}

	private void server(File serverDir, String name, String... args) throws IOException {
		processes.add(startServer(serverDir, name, args));
	}

	/**
	 * Starts grid server name (ServerMain) in its own JVM in the directory, its output in out.log there; leading "-D"
	 * arguments are JVM options. The init command's java (initdb.sh) runs on the same JVM and class path.
	 */
	public static Process startServer(File dir, String name, String... args) throws IOException {
		int i = 0;
		while (i < args.length && args[i].startsWith("-D")) {
			i++;
		}
		List<String> jvmOptions = new ArrayList<String>(Arrays.asList("-Dceta.server=" + name));
		jvmOptions.addAll(Arrays.asList(args).subList(0, i));
		List<String> serverArgs = new ArrayList<String>(Arrays.asList(args).subList(i, args.length));
		serverArgs.addAll(Arrays.asList("-name", name));
		ProcessBuilder pb = Child.java(dir, jvmOptions.toArray(new String[0]), "com.ibm.websphere.objectgrid.server.ServerMain",
				serverArgs.toArray(new String[0])).redirectOutput(new File(dir, "out.log"));
		pb.environment().put("CLASSPATH", System.getProperty("java.class.path"));
		pb.environment().put("PATH", System.getProperty("java.home") + "/bin" + File.pathSeparator + System.getenv("PATH"));
		return pb.start();
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static File write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	/**
	 * The statistics server (StatsServer, interval 300 ms) of this cluster's catalog on the JMX port, in its own JVM,
	 * its output in stats.log of the cluster's directory.
	 */
	public Process statsServer(int port) throws IOException {
		return Child.java(dir, StatsServer.class.getName(), "-catalogServiceEndpoints", catalog, "-interval", "300",
				"-JMXServicePort", "" + port).redirectOutput(new File(dir, "stats.log")).start();
	}

	public static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
