/*
 * Starts a DManager and two NodeAgents as separate JVMs once for the whole class, then drives them
 * through CETAAdmin. Each client command runs as a fresh process, and the tests check its captured
 * output and the files that appear in the node and client directories. startDManagerAndNodeAgents
 * rewrites the ports in a copy of conf/admin.xml and waits on each process's output file before
 * going on. It leaves n1, n2, client and clientPort set for the tests, and stop destroys every
 * process recorded in started. admin and run block until the client exits and return its merged
 * output, while waitFor polls a file for a piece of text.
 */
package com.ibm.agent.soliddb.admin.client;

import static com.ibm.agent.soliddb.samples.SampleCluster.freePort;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.agent.soliddb.admin.manager.DManager;
import com.ibm.agent.soliddb.admin.manager.LogWriter;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * DManager with a copy of conf/admin.xml on free ports, two NodeAgents (n1, n2) in their own
 * directories, and CETAAdmin runs from a client directory, each in its own JVM as started by hand.
 */
public class CETAAdminTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Path of the launcher of the JVM running the tests, so every child process uses the same
	 * runtime.
	 */
	static String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
	static String classpath;
	/**
	 * Only the long-running DManager and NodeAgents go here through start; the short-lived client
	 * processes of run are never added.
	 */
	static List<Process> started = new ArrayList<Process>();
	static File n1, n2, client, dmOut;
	static int clientPort;

	@BeforeClass
	public static void startDManagerAndNodeAgents() throws Exception {
		// The code location of DManager's class, a directory or a jar, is the one classpath entry
		// of every child process, so DManager, NodeAgent and CETAAdmin must all load from it.
		classpath = new File(DManager.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
		// clientPort is what CETAAdmin connects to and agentPort is what the NodeAgents connect
		// to; they replace the config's quoted 30001 and 40001 below.
		clientPort = freePort();
		int agentPort = freePort();
		File dm = tmp.newFolder("dm");
		String xml = new String(Files.readAllBytes(new File("conf/admin.xml").toPath()), StandardCharsets.UTF_8);
		// Only the quoted forms "30001" and "40001" are replaced, so the numbers are swapped where
		// they appear as attribute values. Inserting before </alias> adds the alias "one" marked
		// single, which commandsOnAllHosts relies on.
		xml = xml.replace("\"30001\"", "\"" + clientPort + "\"").replace("\"40001\"", "\"" + agentPort + "\"")
			.replace("</alias>", "<define name=\"one\" single=\"true\"><command name=\"echo one\"/></define></alias>");
		Files.write(new File(dm, "admin.xml").toPath(), xml.getBytes(StandardCharsets.UTF_8));
		dmOut = new File(dm, "out.txt");
		// DManager runs with dm as its working directory, so the relative -config:admin.xml
		// resolves to the rewritten copy.
		start(dm, dmOut, DManager.class.getName(), "-config:admin.xml");
		// The agents connect to DManager, so they must not start before it reports it is open.
		waitFor(dmOut, "open DManager");
		n1 = tmp.newFolder("n1");
		n2 = tmp.newFolder("n2");
		for (File n : new File[] {n1, n2}) {
			// Each agent runs in its own directory with its hostname set to that directory's name,
			// so the prefix "n1@" addresses the agent whose files land under n1.
			start(n, new File(n, "out.txt"), NodeAgent.class.getName(), "-dmport:" + agentPort, "-user:admin",
				"-password:admin", "-hostname:" + n.getName());
			// Waiting for each connection before starting the next ensures that both hosts are
			// registered before any test runs.
			waitFor(dmOut, "a nodeagent was connected:" + n.getName());
		}
		client = tmp.newFolder("client");
		// "line1\n" plus "line2\n" is 6 + 6 = 12 bytes, the size the tests expect in "(12 bytes)".
		Files.write(new File(client, "t.txt").toPath(), "line1\nline2\n".getBytes(StandardCharsets.UTF_8));
	}

	@AfterClass
	public static void stop() throws Exception {
		// Each process gets up to 10 seconds to exit after destroy; one still alive after that is
		// left without an error.
		for (Process p : started) {
			p.destroy();
			p.waitFor(10, TimeUnit.SECONDS);
		}
	}

	@Test(timeout = 60000)
	public void commandsOnOneHost() throws Exception {
		byte[] bin = new byte[300];
		// The cast wraps: values 0..255 come first, then i = 256..299 become 0..43, so every byte
		// value appears in the 300-byte file.
		for (int i = 0; i < bin.length; i++) bin[i] = (byte)i;
		Files.write(new File(client, "b.bin").toPath(), bin);

		assertTrue(admin("n1@echo hello").contains("n1>>ECHO:echo hello"));
		assertTrue(admin("n1@mkdir d").contains("d was created"));
		// puttext reads t.txt from the client's working directory and writes it into d on n1.
		assertTrue(admin("n1@puttext t.txt d").contains("t.txt was written (12 bytes)"));
		assertEquals("line1\nline2\n", read(new File(n1, "d/t.txt")));
		assertTrue(admin("n1@putbin b.bin d").contains("b.bin was written (300 bytes)"));
		assertArrayEquals(bin, Files.readAllBytes(new File(n1, "d/b.bin").toPath()));
		// Commands prefixed with n1@ leave n2's directory untouched.
		assertFalse(new File(n2, "d").exists());
		String ls = admin("n1@ls d");
		assertTrue(ls, ls.contains("./d/t.txt") && ls.contains("./d/b.bin"));
		// Each lsl line starts with the path and then the size, as in "./d/b.bin,300,".
		assertTrue(ls, admin("n1@lsl d").contains("./d/b.bin,300,"));
		String type = admin("n1@type d/t.txt");
		assertTrue(type, type.contains("===n1===") && type.contains("line1\nline2"));
		assertTrue(admin("n1@gettext d/t.txt").contains("t.txt was obtained (12 bytes)"));
		// gettext keeps the remote path under a directory named after the host
		// (client/n1/d/t.txt), while getbin below is expected at client/n1/b.bin without the d.
		assertEquals("line1\nline2\n", read(new File(client, "n1/d/t.txt")));
		assertTrue(admin("n1@getbin d/b.bin").contains("b.bin was obtained (300 bytes)"));
		assertArrayEquals(bin, Files.readAllBytes(new File(client, "n1/b.bin").toPath()));
		// The listing is expected on consecutive lines after the single "n1>>" prefix.
		assertTrue(admin("n1@exec ls d").contains("n1>>b.bin\nt.txt"));
		String execa = admin("n1@execa ls d");
		// execa returns before the command finishes and reports a log file path relative to n1's
		// directory. The 12 characters of "log file is " are skipped, and waitFor then polls until
		// the ls output reaches that file.
		String log = execa.substring(execa.indexOf("log file is ") + 12).trim();
		waitFor(new File(n1, log), "t.txt");
		String rm = admin("n1@rm d");
		// Removing d reports the file first and then the directory.
		assertTrue(rm, rm.contains("d/t.txt was removed") && rm.contains("/d was removed"));
		assertFalse(new File(n1, "d").exists());
	}

	@Test(timeout = 60000)
	public void commandsOnAllHosts() throws Exception {
		String hosts = admin("hosts");
		assertTrue(hosts, hosts.contains("dmanager>>") && hosts.contains("n1") && hosts.contains("n2"));
		String echo = admin("all@echo hi");
		assertTrue(echo, echo.contains("n1>>ECHO:echo hi") && echo.contains("n2>>ECHO:echo hi"));
		// A bare "@" prefix addresses every host, like "all@"; n2's prefixed output and the files
		// checked on both hosts show this.
		assertTrue(admin("@mkdir a").contains("n2>>a was created"));
		admin("@puttext t.txt a");
		assertEquals("line1\nline2\n", read(new File(n1, "a/t.txt")));
		assertEquals("line1\nline2\n", read(new File(n2, "a/t.txt")));
		// the alias "dir" of admin.xml is lsl of the working directory
		String dir = admin("@dir");
		// Each host's part of the output opens with its name and "[".
		assertTrue(dir, dir.contains("n1[") && dir.contains("n2[") && dir.contains("./a,<dir>,"));
		String exec = admin("all@exec ls a");
		assertTrue(exec, exec.contains("n1>>t.txt") && exec.contains("n2>>t.txt"));
		// an alias defined single runs on one host only
		assertTrue(admin("n1@one").contains("n1>>ECHO:echo one"));
		// An alias marked single is refused when it targets several hosts and runs nowhere, so no
		// ECHO line appears.
		String one = admin("@one");
		assertTrue(one, one.contains("cannot be executed on multiple hosts") && !one.contains("ECHO"));
	}

	@Test(timeout = 60000)
	public void wrongPasswordIsRefused() throws Exception {
		// Calls run directly rather than admin so that a wrong password can be passed.
		String out = run(client, CETAAdmin.class.getName(), "-dmport:" + clientPort, "-user:admin", "-password:wrong",
			"-command:all@echo hi");
		assertTrue(out, out.contains("Either user or password is incorrect"));
		assertFalse(out, out.contains("ECHO"));
	}

	@Test(timeout = 60000)
	public void scriptFile() throws Exception {
		File script = new File(client, "script.txt");
		// The script has a comment line and a blank line, and its commands run in order, so s
		// exists before puttext writes into it.
		Files.write(script.toPath(), "# a script\nn2@mkdir s\n\nn2@puttext t.txt s\nn2@type s/t.txt\nhosts\n"
			.getBytes(StandardCharsets.UTF_8));
		String out = run(client, CETAAdmin.class.getName(), "-dmport:" + clientPort, "-user:admin", "-password:admin",
			"-file:" + script.getName());
		assertTrue(out, out.contains("s was created") && out.contains("===n2===") && out.contains("dmanager>>"));
		assertEquals("line1\nline2\n", read(new File(n2, "s/t.txt")));
	}

	@Test
	public void logArchivingKeepsOtherFiles() throws Exception {
		// This test uses LogWriter in-process and none of the started processes.
		File dir = tmp.newFolder("log");
		File other = new File(dir, "lib.a");
		Files.write(other.toPath(), "x".getBytes(StandardCharsets.UTF_8));
		// Setting the modification time to the epoch makes lib.a look old; the test checks that
		// archiving dm.log leaves this unrelated file in place.
		other.setLastModified(0);
		LogWriter writer = new LogWriter(new File(dir, "dm.log").getPath(), 10, 1);
		writer.println("more than ten bytes");
		writer.flush();
		// The returned archive name is the log's name with a suffix after "dm.log.".
		assertTrue(writer.checkAndArchive().startsWith("dm.log."));
		assertTrue(other.exists());
	}

	static String admin(String command) throws Exception {
		return run(client, CETAAdmin.class.getName(), "-dmport:" + clientPort, "-user:admin", "-password:admin",
			"-command:" + command);
	}

	static String run(File dir, String... args) throws Exception {
		// stderr is merged into stdout, and the working directory is dir so relative file names in
		// the arguments resolve there.
		ProcessBuilder b = new ProcessBuilder(command(args)).directory(dir).redirectErrorStream(true);
		Process p = b.start();
		// All output is read before waitFor, so the child never blocks on a full output pipe.
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		p.waitFor();
		return out;
	}

	static void start(File dir, File out, String... args) throws Exception {
		// Output goes to a file so that waitFor can poll it while the process keeps running.
		ProcessBuilder b = new ProcessBuilder(command(args)).directory(dir).redirectErrorStream(true).redirectOutput(out);
		started.add(b.start());
	}

	static List<String> command(String... args) {
		List<String> cmd = new ArrayList<String>(Arrays.asList(java, "-cp", classpath));
		cmd.addAll(Arrays.asList(args));
		return cmd;
	}

	static void waitFor(File f, String text) throws Exception {
		// Up to 200 polls 50 ms apart, about 10 seconds in all, before failing.
		for (int i = 0; i < 200; i++) {
			if (f.exists() && read(f).contains(text)) return;
			Thread.sleep(50);
		}
		// The failure message carries the file's current content, or nothing if the file was never
		// created.
		throw new AssertionError(text + " not in " + f + ": " + (f.exists() ? read(f) : ""));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
