/*
 * Stand-in for solidDB: solid.ssc.SolidServerControl (the control of a solidDB server running in this JVM).
 * The database is an H2 database served by an H2 TCP server on the listen port of the solid.ini in the working
 * directory; solid.jdbc.SolidDriver (stand-in) reaches it with jdbc:solid://host:port/user/password.
 */
package solid.ssc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;

import org.h2.tools.Server;

public class SolidServerControl {

	/** the name every client opens: the TCP server maps it to the database file named in solid.ini */
	public static final String DATABASE = "solid";

	/** getState(): the server runs */
	private static final int STATE_RUNNING = 1;
	private static final int STATE_STOPPED = 0;

	/** stopServer(): stopped, no server was running, connections exist */
	private static final long RC_STOPPED = 0;
	private static final long RC_NOT_RUNNING = 10;
	private static final long RC_CONNECTIONS_EXIST = 5;
	/** startServer/startDisklessServer: failed */
	private static final long RC_FAILED = 1;

	private static final SolidServerControl control = new SolidServerControl();
	private static PrintStream out = System.out;
	private static Server server;
	private static String user;
	private static String password;

	public static SolidServerControl instance(PrintStream stream) {
		out = stream;
		return control;
	}

	public static PrintStream getOutStream() {
		return out;
	}

	/**
	 * solidDB registers a thread that uses the linked server; the H2 server needs no registration.
	 */
	public static void registerThread() {
	}

	/**
	 * Reads solid.ini in the working directory (system property user.dir): [Com] Listen = tcp [host] port,
	 * [IndexFile] FileSpec_1 = database file (default solid.db), [HotStandby] HSBEnabled. Creates the database
	 * with the administrator of the arguments -U user -P password (-C catalog), keeps every ini entry as an
	 * admin parameter, and serves the database on the listen port.
	 */
	public static synchronized long startServer(String[] args, long flags) {
		if (server != null) {
			out.println("solidDB is already running on port " + server.getPort());
			return RC_FAILED;
		}
		String u = null;
		String p = null;
		for (String a : args) {
			if (a.startsWith("-U")) {
				u = a.substring(2);
			} else if (a.startsWith("-P")) {
				p = a.substring(2);
			}
		}
		try {
			File dir = new File(System.getProperty("user.dir"));
			Map<String, String> ini = readIni(new File(dir, "solid.ini"));
			String listen = ini.get("COM.LISTEN");
			if (listen == null) {
				out.println("solid.ini has no [Com] Listen");
				return RC_FAILED;
			}
			String[] words = listen.split(",")[0].trim().split("\\s+");
			int port = Integer.parseInt(words[words.length - 1]);
			String fileSpec = ini.get("INDEXFILE.FILESPEC_1");
			File dbFile = new File(fileSpec == null ? "solid.db" : fileSpec.trim().split("\\s+")[0]);
			if (!dbFile.isAbsolute()) {
				dbFile = new File(dir, dbFile.getPath());
			}
			String name = dbFile.getName();
			if (name.indexOf('.') > 0) {
				name = name.substring(0, name.lastIndexOf('.'));
			}
			File dbDir = dbFile.getAbsoluteFile().getParentFile();
			dbDir.mkdirs();

			Connection con = DriverManager.getConnection("jdbc:h2:file:" + new File(dbDir, name).getPath(), u, p);
			try {
				Statement stmt = con.createStatement();
				stmt.execute("CREATE SCHEMA IF NOT EXISTS _SYSTEM");
				stmt.execute("CREATE TABLE IF NOT EXISTS _SYSTEM.SYS_PARAMETERS (NAME VARCHAR PRIMARY KEY, VAL VARCHAR)");
				stmt.execute("CREATE TABLE IF NOT EXISTS _SYSTEM.SYS_SYNC_REGISTRATIONS (ID IDENTITY, STMT VARCHAR)");
				stmt.execute("DELETE FROM _SYSTEM.SYS_PARAMETERS");
				stmt.close();
				boolean hsb = "yes".equalsIgnoreCase(ini.get("HOTSTANDBY.HSBENABLED"));
				ini.put("HSB.STATE", hsb ? "SECONDARY ALONE" : "STANDALONE");
				PreparedStatement ps = con.prepareStatement("INSERT INTO _SYSTEM.SYS_PARAMETERS VALUES (?, ?)");
				for (Map.Entry<String, String> e : ini.entrySet()) {
					ps.setString(1, e.getKey());
					ps.setString(2, e.getValue());
					ps.executeUpdate();
				}
				ps.close();
			} finally {
				con.close();
			}
			server = Server.createTcpServer("-tcpPort", "" + port, "-tcpAllowOthers", "-baseDir", dbDir.getPath(),
					"-key", DATABASE, name).start();
			user = u;
			password = p;
			out.println("solidDB started: " + dbFile + " on port " + port);
			return 0;
		} catch (Exception e) {
			out.println("Could not start solidDB: " + e);
			return RC_FAILED;
		}
	}

	/**
	 * A diskless server needs a solidDB licence, which no stand-in can check: always refused.
	 */
	public static long startDisklessServer(String[] args, long flags, String licence, String ini) {
		out.println("diskless mode needs a solidDB licence, which this stand-in cannot check");
		return RC_FAILED;
	}

	/**
	 * mode 0 stops only when no connection is open (else RC_CONNECTIONS_EXIST); any other mode closes the
	 * connections. RC_NOT_RUNNING when no server runs.
	 */
	public static synchronized long stopServer(int mode) {
		if (server == null) {
			return RC_NOT_RUNNING;
		}
		if (mode == 0) {
			try {
				Connection con = DriverManager.getConnection(localUrl(), user, password);
				try {
					ResultSet rs = con.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
					rs.next();
					if (rs.getInt(1) > 1) {
						return RC_CONNECTIONS_EXIST;
					}
				} finally {
					con.close();
				}
			} catch (Exception e) {
				out.println("solidDB stop: " + e);
			}
		}
		server.stop();
		server = null;
		out.println("solidDB stopped");
		return RC_STOPPED;
	}

	public static synchronized int getState() {
		return server != null && server.isRunning(false) ? STATE_RUNNING : STATE_STOPPED;
	}

	/**
	 * The H2 URL of the server running in this JVM (jdbc:solid://localserver:0/...), or null.
	 */
	public static synchronized String localUrl() {
		return server == null ? null : "jdbc:h2:tcp://localhost:" + server.getPort() + "/" + DATABASE;
	}

	/**
	 * Entries as SECTION.KEY (upper case) to value; ';' starts a comment.
	 */
	private static Map<String, String> readIni(File file) throws Exception {
		Map<String, String> ini = new LinkedHashMap<String, String>();
		BufferedReader br = new BufferedReader(new FileReader(file));
		try {
			String section = "";
			String line;
			while ((line = br.readLine()) != null) {
				int c = line.indexOf(';');
				line = (c >= 0 ? line.substring(0, c) : line).trim();
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim().toUpperCase();
				} else if (line.indexOf('=') > 0) {
					int e = line.indexOf('=');
					ini.put(section + "." + line.substring(0, e).trim().toUpperCase(), line.substring(e + 1).trim());
				}
			}
		} finally {
			br.close();
		}
		return ini;
	}
}
