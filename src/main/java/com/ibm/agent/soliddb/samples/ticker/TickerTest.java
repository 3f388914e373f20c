/*
 * Command-line driver that runs TickerAgent through a GridAgentManager and prints the average it
 * returns. Options are parsed into the shared props, which are also passed to the agent's
 * initialize.
 */
package com.ibm.agent.soliddb.samples.ticker;

import com.ibm.agent.soliddb.gridagent.GridAgentManager;

import java.util.Properties;

public class TickerTest {
	private static final String DEFAULT_CATALOG = "localhost:2809";
	private static final Properties props = new Properties();
	
	public TickerTest() {
	}

	/**
	 * TickerTest allows users to execute TickerAgent for each region.
	 */
	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		
		if (!parseArgs(args)) {
			return;
		}

		String catalog = props.getProperty("catalog", DEFAULT_CATALOG);
		// Here the option key is password, not pass, and user and password stay null when not
		// given.
		String user = props.getProperty("user");
		String password = props.getProperty("password");		
		try {
			GridAgentManager manager = GridAgentManager.getInstance(catalog, user, password);
			TickerAgent agent = new TickerAgent();
			agent.initialize(props);
			// The result is cast to Float, the type each branch of TickerAgent.complete returns;
			// any failure, a bad cast included, is printed.
			float average = ((Float)manager.callAgent(agent, manager.getGridPrimaryRoutingKey(null, null))).floatValue();
			System.out.println("Average of all stocks is " + average);				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same -name:value parsing as the view applications, but it prints the usage text before
	 * returning false.
	 */
	private static boolean parseArgs(String[] args) {
		for (int i = 0; i < args.length; i ++) {
			if (args[i].charAt(0) != '-') {
				help();
				return false;
			}
			String s = args[i].substring(1);
			int index = s.indexOf(":");
			if (index <= 0) {
				props.put(s, s);
			} else {
				String n = s.substring(0, index);
				String v = s.substring(index + 1);
				props.put(n, v);
			}
		}
		
		String help = props.getProperty("help");
		if (help != null) {
			help();
			return false;
		}
		return true;
	}
	
	private static void help() {
		System.out.println("Usage: java com.ibm.agent.soliddb.samples.ticker.TickerTest [options]");
		System.out.println("-catalog:<catalogServerAddress> e.g. localhost:2809");
		System.out.println("-user:<user> user name for accessing to DB");
		System.out.println("-password:<password> password for accessing to DB");
		System.out.println("-help show this help");
	}
}
