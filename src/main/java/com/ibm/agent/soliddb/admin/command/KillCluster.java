/*
 * Command-line tool and agent that shut down every active server known to a catalog. main collects
 * active server names from the RegionCatalog and sends one KillCluster agent routed to all of them
 * through AgentLauncher. Each receiving server schedules ServerBoot.kill three seconds later and
 * returns a notice, and complete joins the notices one per line.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.config.Log;
import com.ibm.agent.soliddb.ServerBoot;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.util.ArgumentParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Collection;
import java.util.Properties;

public class KillCluster implements AdminAgent{
	private static final long serialVersionUID = -1139496099650531251L;
	private static final String COMPONENT = KillCluster.class.getName();
	private static final String DEFAULT_CATALOG = "localhost:2809";

	
    public static void main(String[] args){
    	try {
    		Properties param = ArgumentParser.parseArgs(args);
    		// The catalog entry is left in param; this does no harm because leftover keys are
    		// never read as server names here.
    		String catalog = param.getProperty("catalog", DEFAULT_CATALOG);
     		
    		if (param.containsKey("help")){
    			help();
    			return;
    		}
    		
    		String user = param.getProperty("user");
    		param.remove("user");
    		String password = param.getProperty("password");
    		param.remove("password");
    					
    		AgentLauncher launcher = new AgentLauncher(catalog, user, password);
    		RegionCatalog regionCatalog = RegionCatalog.getInstance(catalog);
    		// Only servers the catalog lists as active are targeted, and the array is sized to
    		// match the collection exactly.
    		Collection<ServerInfo> list = regionCatalog.getAllActiveServers();
    		String [] serverNames = new String [list.size()];
    		int i = 0;
    		for (ServerInfo si : list){
    			serverNames[i] = si.getServerName();
    			i++;
    		}
    				
    		try {
	    			KillCluster agent = new KillCluster();
	    			System.out.print(COMPONENT + " ...");
	    			System.out.flush();
	    			Object result = launcher.launchAgent(
	    					agent, 
	    					serverNames);
	    			System.out.println(result);
    		}catch (Exception e){
    			System.out.println("Failed to kill cluster");
    			e.printStackTrace();
    		}
    	}catch (Exception e){
    		e.printStackTrace();
    		help();
    		
    	}
    }


	private static void help(){
		System.out.println("java com.ibm.agent.soliddb.admin.command.KillCluster -user:<username> -password:<password> [-catalog:<catalog>] [-help]");
		System.out.println("  user: username");
		System.out.println("  password: password");
		System.out.println("  catalog: a catalog server point represented with <hostname>:<port>. e.g myserver.example:2809. The default is localhost:2809");
		System.out.println("  help: show help");
	}
	
	KillCluster(){
	}
	
	/**
	 * Joins every result on its own line, e.g. results "s0 will be killed after 3 seconds" and "s1
	 * will be killed after 3 seconds" print as two lines; an empty collection gives "no results".
	 */
	public Object complete(Collection<Object> results) {
		if (results == null)
			return null;
		if (results.size() == 0)
			return "no results";

		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		for (Object o : results){
			pw.println(o);
		}
		pw.flush();
		return sw.toString();
	}

	public void initialize(Properties params) {
	}

	public boolean prepare() {
		return true;
	}


	/**
	 * Unlike Kill, no name check is done, so any server that runs this agent shuts itself down.
	 */
	public Object process(Connection con) {
		final String serverName = RegionCatalog.getServerName();

		// The delay lets the reply travel back before the process stops.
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

	public boolean needConnection() {
		return false;
	}
}
