/*
 * Stops named servers by sending each one a Stop agent through AgentLauncher, one server at a
 * time. On a server, process first checks that its own catalog name matches the target, ignoring
 * case. It then calls ServerBoot.shutdown with the force flag and schedules ServerBoot.kill three
 * seconds later on another thread. The result, or a mismatch message, is printed by main.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.ServerBoot;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.util.ArgumentParser;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;
import java.util.Set;

/**
 * stopping the given servers
 */
public class Stop implements AdminAgent {
	private static final long serialVersionUID = -5407616313587500796L;

	private static final String COMPONENT = Stop.class.getName();

	private static final String DEFAULT_CATALOG = "localhost:2809";

	private final String serverName;

	private final boolean force;

	/**
	 * Stop command is for stopping the listed servers
	 */
	public static void main(String[] args) {
		try {
			String catalog = null;
			String user = null;
			String password = null;
			boolean force = false;
			ArrayList<String> serverNames = new ArrayList<String>();

			Properties param = ArgumentParser.parseArgs(args);
			if (param.containsKey("help")) {
				help();
				return;
			}
			// With no -catalog option, DEFAULT_CATALOG is used.
			catalog = param.getProperty("catalog", DEFAULT_CATALOG);
			param.remove("catalog");
			user = param.getProperty("user");
			param.remove("user");
			password = param.getProperty("password");
			param.remove("password");
			
			if (param.containsKey("force")) {
				force = true;
				param.remove("force");
			}
			// Every key left after removing the known options is taken as a server name; with none
			// left, nothing is sent.
			Set<Object> keys = param.keySet();
			for (Object s : keys) {
				serverNames.add((String) s);
			}
			AgentLauncher launcher = new AgentLauncher(catalog, user, password);
			for (String sname : serverNames) {
				// Each server has its own try block, so one failure is reported and the loop moves
				// on to the remaining servers.
				try {
					Stop agent = new Stop(sname, force);
					System.out.print(COMPONENT + " " + sname + " ...");
					System.out.flush();
					Object result = launcher
							.launchAgent(agent, new String[] { sname });
					System.out.println(result);
				} catch (Exception e) {
					System.out.println("Failed to stop server:" + sname);
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			help();
		}
	}

	private static void help() {
		System.out
				.println("java com.ibm.agent.soliddb.admin.command.Stop -user:<username> -password:<password> [-catalog:<catalog>] [-force] [-help] <servername> <servername> ...");
		System.out.println("  user: username");
		System.out.println("  password: password");
		System.out
				.println("  catalog: a catalog server point represented with <hostname>:<port>. e.g myserver.example:2809. The default is "
						+ DEFAULT_CATALOG);
		System.out
				.println("  force: servers are stopped without any normal shutting down processes");
		System.out.println("  help: show help");
		System.out.println("  <servername>: a server name");
	}

	Stop(String serverName, boolean force) {
		this.serverName = serverName;
		this.force = force;
	}

	/**
	 * Returns null for null input, "no results" when empty, and otherwise the first element in the
	 * collection's iteration order.
	 */
	public Object complete(Collection<Object> results) {
		if (results == null)
			return null;
		if (results.size() == 0)
			return "no results";
		return results.toArray()[0];
	}

	public void initialize(Properties params) {
	}

	public boolean prepare() {
		return true;
	}

	public Object process(Connection con) {
		String serverName = RegionCatalog.getServerName();
		if (serverName.equalsIgnoreCase(this.serverName)) {
			String result = null;
			try {
				// A shutdown exception is caught below, and its message becomes the returned
				// result.
				result = ServerBoot.shutdown(force);
				// The kill runs on a separate thread after a 3000 ms pause, so process can return
				// shutdown's result before the server is killed.
				new Thread() {
					public void run() {
						try {
							Thread.sleep(3000);
							Log.info("CET00168I", COMPONENT, "run");
							ServerBoot.kill();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} catch (Exception e) {
				result = e.getMessage();
			}
			return result;
		} else
			return "The " + COMPONENT + " request to " + this.serverName
					+ " was sent to incorrect server:" + serverName;

	}

	/**
	 * Returns false, and process never uses its connection argument.
	 */
	public boolean needConnection() {
		return false;
	}
}
