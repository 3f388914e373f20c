/*
 * Runs one SQL statement, or each statement in a file, on chosen servers or all of them, and
 * prints what comes back. main reads options through ArgumentParser and passes a server list, or
 * null for all servers, to exec or execFile. Each statement is wrapped in a SQLQuery agent and
 * handed to AgentLauncher.launchAgent. On a server, process runs the statement on the JDBC
 * connection it receives and returns a {serverName, rows or message} pair. exec unpacks pairs of
 * that shape, looks up each server's region in the catalog, and prints the rows and the elapsed
 * time.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.loader.ResultValue;
import com.ibm.agent.soliddb.loader.ResultValueSet;
import com.ibm.agent.util.ArgumentParser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * Send a SQL command to CETA cluster, and show results.
 */
public class SQLQuery implements AdminAgent {
	private static final long serialVersionUID = 8723117550121697340L;

	private static final String DEFAULT_CATALOG = "localhost:2809";

	private final String command;

	/**
	 * execute a SQL command to CETA or execute SQL commands in a file on all of
	 * servers, and show their results
	 */
	public static void main(String[] args) {
		try {
			String catalog = DEFAULT_CATALOG;
			String user = null;
			String password = null;
			String command = null;
			String rep = null;
			String fileName = null;
			boolean replace = false;
			ArrayList<String> serverNames = null;

			Properties param = ArgumentParser.parseArgs(args);
			if (param.containsKey("help")) {
				help();
				return;
			}

			catalog = param.getProperty("catalog", DEFAULT_CATALOG);
			param.remove("catalog");
			user = param.getProperty("user");
			param.remove("user");
			password = param.getProperty("password");
			param.remove("password");

			// Only a value equal to "true", ignoring case, turns on underscore replacement.
			rep = param.getProperty("r");
			param.remove("r");
			if (rep != null && rep.equalsIgnoreCase("true"))
				replace = true;

			fileName = param.getProperty("file");
			param.remove("file");
			command = param.getProperty("sql");
			// Every underscore is replaced, including any inside identifiers or literals; for
			// example "select_*_from_t" becomes "select * from t".
			if (replace && command != null) {
				// replace '_' in the given command with spaces
				command = command.replaceAll("_", " ");
			}
			param.remove("sql");
			// Without "all", every key left after removing catalog, user, password, r, file and
			// sql is taken as a server name. With "all", serverNames stays null, so destination
			// stays null.
			if (!param.containsKey("all")) {
				// servername
				serverNames = new ArrayList<String>();
				Set<Object> keys = param.keySet();
				for (Object key : keys)
					serverNames.add((String) key);
			}

			// Both credentials are checked only after all options are parsed; a missing one ends
			// main without calling System.exit.
			if (user == null || password == null) {
				System.out.println("invalid user or password");
				return;
			}

			AgentLauncher launcher = new AgentLauncher(catalog, user, password);
			String[] destination = null;
			if (serverNames != null) {
				destination = new String[serverNames.size()];
				int i = 0;
				for (String sname : serverNames)
					destination[i++] = sname;
			}
			// When both -file and -sql are given, the file wins and the sql text is ignored.
			if (fileName == null)
				exec(launcher, command, destination);
			else
				execFile(launcher, fileName, destination);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			help();
		}
		System.exit(0);
	}

	/**
	 * Runs one statement and prints it. Only launchAgent is timed, so printing does not count
	 * toward the response time. Errors are caught here, so a caller looping over statements goes
	 * on to the next one.
	 */
	static void exec(AgentLauncher launcher, String command,
			String[] destination) {
		try {
			SQLQuery agent = new SQLQuery(command);
			System.out.println("command:" + command);
			long st = System.currentTimeMillis();
			Object result = launcher.launchAgent(agent, destination);
			long ed = System.currentTimeMillis();
			long elaps = ed - st;
			if (result instanceof Collection) {
				Collection col = (Collection) result;
				Iterator it = col.iterator();
				while (it.hasNext()) {
					// Each element must be a two-element array {server name, rows or message},
					// which matches what process returns; any other element type throws
					// ClassCastException, which the catch below reports.
					Object pair[] = (Object[]) it.next();
					String serverName = (String) pair[0];
					ServerInfo si = launcher.getRegioncCatalog().getServer(
							serverName);
					String regionName = si.getRegionName();
					Object rs = pair[1];
					System.out.println("--- result from " + serverName + "("
							+ regionName + ")---");
					// A collection holds one ResultValueSet per row, each printed by its toString;
					// otherwise the element is a message string, such as "no solidDB instance".
					if (rs instanceof Collection) {
						Collection rscol = (Collection) rs;
						Iterator rsit = rscol.iterator();
						while (rsit.hasNext()) {
							ResultValueSet v = (ResultValueSet) rsit.next();
							System.out.println(v);
						}
					} else
						System.out.println(rs);
				}
			} else {
				System.out.println(result);
			}
			System.out.println("response time:" + elaps + " msec");
		} catch (Exception e) {
			System.out.println("Failed to execute " + command + ":"
					+ e.getMessage());
		}
	}

	/**
	 * Runs the statements in the file one at a time, in file order, with a separator line between
	 * them. An error while reading stops the statements that remain.
	 */
	private static void execFile(AgentLauncher launcher, String fileName,
			String[] destination) {
		try {
			FileReader fr = new FileReader(fileName);
			BufferedReader br = new BufferedReader(fr);
			while (true) {
				String statement = getStatement(br);
				if (statement == null)
					break;
				System.out.println("====================");
				exec(launcher, statement, destination);
			}
			fr.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one statement from trimmed lines up to and including the first line that ends with
	 * ';', with the ';' removed. For example, the lines "select *" and " from t;" give "select *",
	 * a line separator, and "from t". At end of file it returns the leftover text, or null if no
	 * line was read since the last statement.
	 */
	private static String getStatement(BufferedReader br) throws Exception {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		while (true) {
			String line = br.readLine();
			if (line == null) {
				pw.flush();
				String s = sw.toString();
				if (s.length() == 0)
					return null;
				return s;
			}
			line = line.trim();
			if (line.endsWith(";")) {
				line = line.substring(0, line.length() - 1);
				pw.println(line);
				pw.flush();
				return sw.toString().trim();
			}
			pw.println(line);
		}
	}

	private static void help() {
		System.out
				.println("java com.ibm.agent.soliddb.admin.command.CETAQuery {-catalog:<catalog>} {-help} [-user:<user>] [-password:<password>] [-file:<filename> | -sql:<command>] [all | <servername> <servername> ...]");
		System.out
				.println("  catalog: a catalog server point represented with <hostname>:<port>. e.g myserver.example:2809. The default is "
						+ DEFAULT_CATALOG);
		System.out
				.println("  command: sql command. command must be in double quotations");
		System.out
				.println("  file: a file contains sql commands.");
		System.out
				.println("  user: a user name for accessing to DB");
		System.out
				.println("  password: a password for accessing to DB");
		System.out.println("  help: show help");
		System.out.println("  <servername>: a server name");
	}

	/**
	 * Set to a new list on each process call and holds one ResultValueSet per row.
	 */
	private ArrayList results = null;

	SQLQuery(String command) {
		this.command = command;
	}

	/**
	 * Returns null for null input, "no results" for an empty collection, and otherwise the same
	 * collection unchanged.
	 */
	public Object complete(Collection<Object> results) {
		if (results == null)
			return null;
		if (results.size() == 0)
			return "no results";
		return results;
	}

	public void initialize(Properties params) {
	}

	@Override
	public boolean prepare() {
		return true;
	}

	/**
	 * Returns {serverName, rows} on success. A null connection, or any exception while preparing
	 * or executing, gives {serverName, message} instead, so the caller always receives a pair. The
	 * finally block closes the statement on both paths.
	 */
	public Object process(Connection con) {
		String serverName = RegionCatalog.getServerName();

		if (con == null) {
			return new Object[] { serverName, "no solidDB instance" };
		}

		PreparedStatement stmt = null;
		try {
			stmt = con.prepareStatement(command);
			ResultSet rs = stmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int ncol = metaData.getColumnCount();
			results = new ArrayList();
			while (rs.next()) {
				ResultValueSet rset = null;
				rset = new ResultValueSet();
				results.add(rset);
				for (int i = 0; i < ncol; i++) {
					// JDBC columns are numbered from 1, so column i is read at i + 1, and each
					// value is kept in column order.
					Object v = rs.getObject(i + 1);
					if (rset != null) {
						rset.add(new ResultValue(v));
					}
				}
			}
			return new Object[] { serverName, results };
		} catch (Exception e) {
			e.printStackTrace();
			return new Object[] { serverName,
					"failed to execute " + command + " on " + serverName + " :"
							+ e.getMessage() };
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/**
	 * Returns true, unlike Stop, whose process ignores its connection.
	 */
	public boolean needConnection() {
		return true;
	}
}
