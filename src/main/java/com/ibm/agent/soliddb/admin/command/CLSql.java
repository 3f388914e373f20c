/*
 * Interactive console that reads "servers@statement" lines from standard input and sends each
 * statement through one AgentLauncher. Options give the catalog and credentials. Statements
 * starting with select or admin go to SQLQuery, and all others go to SQLExecute as a one-statement
 * list. The loop ends on "quit".
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.util.ArgumentParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

public class CLSql {
	private static final long serialVersionUID = -6746422973458455926L;
	private static final String DEFAULT_CATALOG = "localhost:2809";

	
    public static void main(String[] args){
    	try {
			String catalog = DEFAULT_CATALOG;
			String user = null;
			String password = null;
			String command = null;
			String rep = null;
			String fileName = null;
			boolean replace = false;
			ArrayList <String> serverNames = null;
			// Options are read by name from the parsed properties; -help prints usage and stops
			// before any launcher is built.
			Properties param = ArgumentParser.parseArgs(args);
			if (param.containsKey("help")){
				help();
				return;
			}
			catalog = param.getProperty("catalog", DEFAULT_CATALOG);
			param.remove("catalog");
			
			user = param.getProperty("user");
			param.remove("user");			
			password = param.getProperty("password");
			param.remove("password");
			
			rep = param.getProperty("r");
			// Both credentials must be given before the launcher is built.
			if (user == null || password == null) {
				System.out.println("invalid user or password");
				return;
			}
			
			AgentLauncher launcher = new AgentLauncher(catalog, user, password);
			
			BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
			String line;
			System.out.println("Example 1: all@select * from sample");
			System.out.println("Example 2: s0 s1@update sample set col1=val1");

			while (true){
				System.out.print(">");
				System.out.flush();
				line = br.readLine().trim();
				if (line.length() == 0)
					continue;
				if (line.equalsIgnoreCase("quit"))
					return;
				// A failing line only prints its error, so the prompt keeps running.
				try {
					execLine(launcher, line);
				}catch (Exception ee){
					System.out.println("error:"+ee);
				}
			}
    	}catch (Exception e){
			System.out.println(e.getMessage());
			help();
			System.exit(0);
    	}

    	
    }
    
    /**
     * Splits the line at its first '@': the left part names servers or "all", and the right part
     * is the statement. E.g. "s0 s1@update sample set col1=val1" gives dd = {"s0","s1"} and goes
     * to SQLExecute. "all@select * from sample" leaves dd null, so the launcher targets every
     * server, and goes to SQLQuery.
     */
    static void execLine(AgentLauncher launcher, String line) throws Exception {
		//parse input
		int index = line.indexOf('@');
		if (index < 0){
			System.out.println("destination must be specified. <servername... | all>@sqlstatement");
			return;
		}
		String servers = line.substring(0, index).trim();
		if (servers.length() == 0){
			System.out.println("destination must be specified. <servername... | all>@sqlstatement");
			return;
		}
		
		String sqlstatement = line.substring(index+1).trim();
		String lowersqlstatement = sqlstatement.toLowerCase();
		if (sqlstatement.length() == 0){
			System.out.println("sqlstatement must be specified. <servername... | all>@sqlstatement");
			return;
		}
		
		ArrayList<String> destination = new ArrayList<String>();
		// "all" is matched case-insensitively; otherwise whitespace-separated tokens become server
		// names.
		if (!servers.equalsIgnoreCase("all")){
			StringTokenizer st = new StringTokenizer(servers);
			while (st.hasMoreTokens()) {
				String s =  st.nextToken();
				destination.add(s);
			}
		}
		
		String[] dd = null;
		
		// dd stays null unless at least one name was given, and the launcher treats null as all
		// servers.
		if (destination.size() > 0){
			dd = new String[destination.size()];
			for (int i = 0; i < dd.length; i++){
				dd[i] = destination.get(i);
			}
		}
		
		// The prefix test uses the lower-cased copy, so "SELECT" and "Admin" match too.
		if (lowersqlstatement.startsWith("select") || lowersqlstatement.startsWith("admin")){
			SQLQuery.exec(launcher, sqlstatement, dd);
		}else {
			ArrayList <String> commandList = new ArrayList <String> ();
			commandList.add(sqlstatement);
			SQLExecute.exec(launcher, commandList, dd);
		}
    }
	private static void help(){
		System.out.println("java com.ibm.agent.soliddb.admin.command.CLSql {-catalog:<catalog>} {-help} [-user:<user>] [-password:<password>]");
		System.out.println("  catalog: a catalog server point represented with <hostname>:<port>. e.g myserver.example:2809. The default is localhost:2809");
		System.out.println("  user: a user name for accessing to DB");
		System.out.println("  password: a password for accessing to DB");
		System.out.println("  help: show help");
	}

}
