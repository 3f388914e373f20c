/*
 * Command-line tool and agent that run a list of SQL statements on chosen servers. main builds the
 * statement list from -sql or a file, picks target servers or "all", and calls exec, which sends
 * one SQLExecute agent through AgentLauncher. On each server, process runs every statement on its
 * connection and returns {serverName, messages}. complete returns those pairs as collected, and
 * exec prints them grouped by server and region.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.util.ArgumentParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

public class SQLExecute implements AdminAgent{

	private static final long serialVersionUID = 2278599467373831844L;
	private static final String DEFAULT_CATALOG = "localhost:2809";
	/**
	 * Statements to run in order, the same for every server the agent reaches.
	 */
	private final ArrayList <String> command;
	
    public static void main(String[] args){
	    	try {
			String catalog = null;
			String command = null;
			String filename = null;
			String user = null;
			String password = null;
			String rep = null;
			boolean replace = false;
			ArrayList <String> commandList = null;
			ArrayList <String> serverNames = null;
	    	Properties param = ArgumentParser.parseArgs(args);
		    	if (param.containsKey("help")){
		    		help();
		    		return;
		    	}
	    	
	  
	    	catalog = param.getProperty("catalog", DEFAULT_CATALOG);
	    	param.remove("catalog");
	    	filename = param.getProperty("f");
	    	param.remove("f");
	    	user = param.getProperty("user");
	    	param.remove("user");
	    	password = param.getProperty("password");
	    	param.remove("password");
	    	rep = param.getProperty("r");
	    	param.remove("r");
	    	// With -r:true, underscores in -sql become spaces, e.g. "-sql:delete_from_sample" runs
	    	// "delete from sample".
	    	if (rep != null && rep.equalsIgnoreCase("true"))
	    		replace = true;
	    	command = param.getProperty("sql");
	    	param.remove("sql");
	    	if (replace && command != null)
	    		command = command.replaceAll("_", " ");
	    	// If "all" is present, any named servers are ignored and destination stays null, so
	    	// the launcher targets the whole grid.
	    	if (!param.containsKey("all")){
	    		serverNames = new ArrayList <String>();
		    	Set<Object> keys = param.keySet();
			for (Object key : keys)
				serverNames.add((String)key);
		}
    			
		    	if (user == null || password == null) {
		    		System.out.println("invalid user or password");
		    		return;
		    	}
	    	
		    	// A -f file takes precedence over -sql.
		    	if (filename != null){
		    		commandList = readCommandFromFile(filename);
		    	}else{
		    		commandList = new ArrayList <String>();
		    		commandList.add(command);
		    	}
	    	
		    	AgentLauncher launcher = new AgentLauncher(catalog, user, password);
		    	String [] destination = null;
		    	if (serverNames != null){
		    		destination = new String [serverNames.size()];
		    		int i = 0;
		    		for (String sname : serverNames)
		    			destination[i++] = sname;
		    		
		    	}
		    	
		exec(launcher, commandList, destination);
        }catch (Exception e){
        	System.out.println(e.getMessage());
    		help();

        }
        System.exit(0);

    }
    
    /**
     * Expects the launcher result to be a collection of {serverName, payload} arrays as built by
     * process. A payload that is a collection is printed line by line, and anything else, such as
     * "no solidDB instance", is printed as is. A non-collection result such as "no results" is
     * printed whole. Failures are caught and reported together with the statement list, so callers
     * see no exception.
     */
    static void exec(AgentLauncher launcher, ArrayList <String> commandList, String [] destination){
		   try {
		    		SQLExecute agent = new SQLExecute(commandList);
		    			Object result = launcher.launchAgent(agent, destination);
		    			
		    			if (result instanceof Collection){
		    				Collection col = (Collection)result;
		    				Iterator it = col.iterator();
		    				while (it.hasNext()){
		    					Object [] os = (Object[])it.next();
		    					String serverName = (String)os[0];
		    					// The region name comes from the catalog, looked up by the server
		    					// name in the pair.
		    					ServerInfo si = launcher.getRegioncCatalog().getServer(serverName);
		    					String regionName = si.getRegionName();
			    				Object rs = os[1];
			    				System.out.println("--- result from " + serverName + "(" +regionName + "---");
			    				if (rs instanceof Collection){
			    					Collection rscol = (Collection)rs;
			    					Iterator rsit = rscol.iterator();
									while (rsit.hasNext()){
										String s = (String)rsit.next();
										System.out.println(s);
									}
			    				}else {
			    					System.out.println(rs);
			    				}
		    				}
		    			}else{
		    				System.out.println(result);
		    			}
		    		}catch (Exception e){
		    			System.out.println("Failed to execute " + commandList + ":" + e.getMessage());
		    		}

		   
    }
    
    /**
     * Splits a script into statements at each ';' outside double quotes. Blank lines and lines
     * starting with "-- " at column zero are skipped, and each line gets a trailing space so that
     * joined lines stay separated. Quote state carries across lines, and single quotes are not
     * tracked. Text after the last ';' is dropped. E.g. the lines insert into t values ("a;b");
     * and commit yield one statement, insert into t values ("a;b"), while "commit " stays in the
     * buffer.
     */
    private static ArrayList <String> readCommandFromFile(String filename) throws IOException{
    	File f = new File(filename);
    	FileReader fr = new FileReader(f);
      	BufferedReader br = new BufferedReader(fr);
      	String line; 
      	StringBuffer sb = new StringBuffer();
    	ArrayList <String> commandList = new ArrayList<String>();
    	boolean dquatation = false;
    	try {
    	while ( (line = br.readLine()) != null){
    		if (line.trim().length() == 0) continue;
    		if (line.startsWith("-- "))
    			continue;
    		line = line + " ";
			for (int i = 0; i < line.length(); i++){
				char c = line.charAt(i);
				if (c == '"'){
					if (dquatation){
						dquatation = false;
						sb.append(c);
					} else {
						dquatation = true;
						sb.append(c);
					}
				} else if (c == ';'){
					if (!dquatation){
						String command = sb.toString(); 
    		    		commandList.add(command);	
    		    		sb = new StringBuffer();
					} else {
						sb.append(c);
					}
				} else {
					sb.append(c);
				}
			}
		
    	}
    	} finally {
    		// Closes the reader even when reading fails.
    		br.close();
    	}
    	return commandList;
    }
	private static void help(){
		System.out.println("java com.ibm.agent.soliddb.admin.command.CETAExecute {-catalog:<catalog>} {-help} [-user:<user>] [-password:<password>] [-sql:<sqlstatement> | -f:<filename>] [all | <servername> <servername> ...]");
		System.out.println("  catalog: a catalog server point represented with <hostname>:<port>. e.g myserver.example:2809. The default is localhost:2809");
		System.out.println("  sqlstatement: sql command. command must be in double quotations");
		System.out.println("  user: a user name for accessing to DB");
		System.out.println("  password: a password for accessing to DB");
		System.out.println("  help: show help");
		System.out.println("  <servername>: a server name");
	}
	
	
	/**
	 * Rebuilt on each process call and returned in the reply pair.
	 */
	private ArrayList<String> results = null;



	SQLExecute(ArrayList <String> command){
		this.command = command;
	}

	/**
	 * Passes the per-server pairs through unchanged for exec to unpack; an empty collection gives
	 * "no results".
	 */
	public Object complete(Collection<Object> results) {
		if (results == null)
			return null;
		if (results.size() == 0)
			return "no results";

		return results;
	}

	public void initialize(Properties params) {
		//do nothing
	}

	public boolean prepare() {
		return true;
	}


	public Object process(Connection con) {
    	String serverName = RegionCatalog.getServerName();
		// Without a connection the server still answers with a pair, so exec can print it under
		// that server's name.
		if (con == null){
			return new Object [] {serverName, "no solidDB instance"};
		}
		
		results = new ArrayList<String>();
		PreparedStatement stmt = null;
		// Each statement runs separately, and a failure is recorded as a message while the rest
		// still run.
		for (String sql : command){
			try {
				stmt = con.prepareStatement(sql);
		        stmt.execute();
		        results.add("executed:" + sql);
			}catch (Exception e){
				results.add("failed to execute " + sql + " :"+e.getMessage());
			}finally {
				if (stmt != null)
					try {
						stmt.close();
					}catch (SQLException e){
						
					}
			}
		}
		return new Object [] {serverName, results};
	}

	/**
	 * Requests a connection because process runs SQL on it.
	 */
	public boolean needConnection() {
		return true;
	}
}
