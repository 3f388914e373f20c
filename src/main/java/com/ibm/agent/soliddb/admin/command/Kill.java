/*
 * Command-line tool and agent that shut down named servers. main turns each leftover argument into
 * a server name and sends a separate Kill agent routed only to that server. On the receiving
 * server, process checks its own name. If it matches, process schedules ServerBoot.kill on a new
 * thread after three seconds and returns a notice first.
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

public class Kill implements AdminAgent{
	private static final long serialVersionUID = -7681885135008491020L;
	private static final String COMPONENT = Kill.class.getName();
	private static final String DEFAULT_CATALOG = "localhost:2809";

	private final String serverName;
	
    public static void main(String[] args){
    	try {
    		ArrayList <String> serverNames = new ArrayList<String>();
    		Properties param = ArgumentParser.parseArgs(args);
    		if (param.containsKey("help")){
    			help();
    			return;
    		}
    		
    		String catalog= param.getProperty("catalog", DEFAULT_CATALOG);
    		param.remove("catalog");
    		String user = param.getProperty("user");
    		param.remove("user");
    		String password = param.getProperty("password");
    		param.remove("password");
    		
    		// Once catalog, user and password are removed, every remaining key is treated as the
    		// name of a server to kill.
    		Set<Object> keys = param.keySet();
    		for (Object s : keys)
    			serverNames.add((String)s);
				
    		AgentLauncher launcher = new AgentLauncher(catalog, user, password);
    		for (String sname : serverNames){
    			// A failure on one server is reported, and the loop moves on to the next.
    			try {
	    			Kill agent = new Kill(sname);
	    			System.out.print(COMPONENT + " " + sname + " ...");
	    			System.out.flush();
	    			Object result = launcher.launchAgent(
	    					agent, 
	    					new String [] {sname});
	    			// Pauses one second after each request, before printing its result.
	    			Thread.sleep(1000);
	    			System.out.println(result);
    			}catch (Exception e){
    				System.out.println("Failed to kill server:"+sname);
    				e.printStackTrace();
    			}
    		}
    	}catch (Exception e){
    		e.printStackTrace();
    		help();
    		
    	}
    }


	private static void help(){
		System.out.println("java com.ibm.agent.soliddb.admin.command.Kill -user:<user> -password:<password> [-catalog:<catalog>] [-help] <servername> <servername> ...");
		System.out.println("  user: username");
		System.out.println("  password: password");
		System.out.println("  catalog: a catalog server point represented with <hostname>:<port>. e.g myserver.example:2809. The default is localhost:2809");
		System.out.println("  help: show help");
		System.out.println("  <servername>: a server name");
	}
	
	Kill(String serverName){
		this.serverName = serverName;
	}
	
	/**
	 * Returns the first collected result, since the agent is routed to one server; an empty
	 * collection gives "no results".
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
		// The comparison ignores case. The kill runs only on the server named on the command line,
		// and a misrouted request returns an explanatory message instead.
		if (serverName.equalsIgnoreCase(this.serverName)){
			// The delay thread lets process return its message before the server goes down.
			new Thread(){
				public void run(){
					try {
						Thread.sleep(3000);
						Log.info("CET00168I", COMPONENT, "run");
						ServerBoot.kill();
					}catch (Exception e){
						e.printStackTrace();
					}
				}
			}.start();
			return serverName + " will be killed after 3 seconds";
		}
		
		return "The " + COMPONENT + " request to " + this.serverName 
			+ " was sent to incorrect server:"
			+ serverName;
	}

	public boolean needConnection() {
		return false;
	}
}
