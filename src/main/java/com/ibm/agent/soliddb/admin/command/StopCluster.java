/*
 * Command-line tool that shuts down solidDB grid servers role by role, then kills any server
 * processes still active in the chosen regions. main reads the options and, when no region is
 * given, fills in every catalog region and turns on spare handling. It then stops spare servers,
 * and for each region stops replica, secondary and primary servers of each server type, followed
 * by the servers with no type. stopServer asks the catalog for one role's routing keys and
 * launches a StopCluster instance on each server in turn. On the server, process calls
 * ServerBoot.shutdown, and complete gathers the replies and records any exceptions; killServer
 * finally launches KillCluster at the leftover processes.
 */
package com.ibm.agent.soliddb.admin.command;

import com.ibm.agent.soliddb.ServerBoot;
import com.ibm.agent.soliddb.catalog.CETACatalogException;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.catalog.impl.RoutingKeyImpl;
import com.ibm.agent.soliddb.gridagent.RoutingKey;
import com.ibm.agent.util.ArgumentParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

/**
 * Acts both as the command entry point and as the agent launched on each server, where an instance
 * carries the force flag and collects failures.
 */
public class StopCluster implements AdminAgent {
    private static final long serialVersionUID = 6745299554455963770L;
    private static final String COMPONENT = StopCluster.class.getName();
	
    private static final String DEFAULT_CATALOG = "localhost:2809";
    /**
     * Stays null until complete sees an Exception result; stopServer treats any non-null value as
     * a failed stop.
     */
    private ArrayList<Exception> exceptions;
    /**
     * Handed to ServerBoot.shutdown in process; set from the -force option.
     */
    private final boolean force;
    
	public static void main(String[] args) {
        try {
            boolean spare = false;
            boolean force = false;
            Properties param = ArgumentParser.parseArgs(args);
            String catalog = param.getProperty("catalog", DEFAULT_CATALOG);
            String user = param.getProperty("user");
            String password = param.getProperty("password");
            String regionNames = param.getProperty("region");
            // Flags count as set when present; any value given with them is ignored.
            if (param.containsKey("force")) {
                force = true;
            }
            if (param.containsKey("spare")) {
                spare = true;
            }
            // Help is checked after parsing but before any catalog access, so -help works without
            // a reachable catalog.
            if (param.containsKey("help")) {
                help();
                return;
            }
            
            RegionCatalog regionCatalog = RegionCatalog.getInstance(catalog);
            // Without -region every catalog region is joined with ':' to match the -region format,
            // e.g. regions A, B and C give "A:B:C", and spare stopping is forced on.
            if (regionNames == null) {
                ArrayList<RegionInfo> regions = new ArrayList<RegionInfo>(regionCatalog.getRegions());
                StringBuffer sb = new StringBuffer();
                int i;
                // The loop stops one short so the last name is added without a trailing colon;
                // with no regions i stays 0, nothing is added and regionNames becomes an empty
                // string.
                for (i = 0;i < regions.size() - 1; i++) {
                    sb.append(regions.get(i).getRegionName());
                    sb.append(":");
                }
                if (!regions.isEmpty()) {
                    sb.append(regions.get(i).getRegionName());
                }
                regionNames = sb.toString();
                spare = true;
            }
            // A null set is replaced by an empty one, so stopAnyServers then runs only its untyped
            // passes.
            Set<String> serverTypeNames = regionCatalog.getServerTypeNames();
            if (serverTypeNames == null) {
                serverTypeNames = new HashSet<String>();
            }
            AgentLauncher launcher = new AgentLauncher(catalog, user, password);
            // Spare servers are stopped before any regional server.
            if (spare) {
                stopSpareServers(regionCatalog, launcher, force);
            }

            for (String regionName:regionNames.split(":")) {
                stopAnyServers(regionCatalog, launcher, serverTypeNames, regionName, force);
            }
            
            System.out.println("stop all server processes...");
            // The same region string and spare flag pick out which still-active processes get
            // killed.
            killServer(regionCatalog, launcher, regionNames, spare);
            
            System.out.println("...done");
        } catch (Exception e) {
            e.printStackTrace();
            help();
        }
	}
    
    private static void stopSpareServers(RegionCatalog regionCatalog, AgentLauncher launcher, boolean force) throws Exception{
        
        System.out.println("stop spare servers...");
        // Type and region are passed as null because getRoutingKey ignores both for the spare
        // role.
        stopServer(regionCatalog, launcher, null, null, RegionCatalog.ROLE_SPARE, force);
        System.out.println("...done");
    }

    /**
     * Within a region the order is always replica, then secondary, then primary, first for each
     * named server type and then for servers with no type.
     */
    private static void stopAnyServers(RegionCatalog regionCatalog, AgentLauncher
            launcher, Set<String> serverTypeNames, String regionName, boolean force) throws Exception {

        for (String serverTypeName:serverTypeNames) {
            System.out.println("stop replica servers of " + serverTypeName + "...");
            stopServer(regionCatalog, launcher, serverTypeName, regionName, RegionCatalog.ROLE_REPLICA, force);
            System.out.println("...done");

            System.out.println("stop secondary servers of " + serverTypeName + "...");
            stopServer(regionCatalog, launcher, serverTypeName, regionName, RegionCatalog.ROLE_SECONDARY, force);
            System.out.println("...done");

            System.out.println("stop primary servers of " + serverTypeName + "...");
            stopServer(regionCatalog, launcher, serverTypeName, regionName, RegionCatalog.ROLE_PRIMARY, force);        
            System.out.println("...done");
        }
        System.out.println("stop solidDB replica servers...");
        stopServer(regionCatalog, launcher, null, regionName, RegionCatalog.ROLE_REPLICA, force);
        System.out.println("...done");

        System.out.println("stop solidDB secondary servers...");
        stopServer(regionCatalog, launcher, null, regionName, RegionCatalog.ROLE_SECONDARY, force);
        System.out.println("...done");

        System.out.println("stop solidDB primary servers...");
        stopServer(regionCatalog, launcher, null, regionName, RegionCatalog.ROLE_PRIMARY, force);
        System.out.println("...done");
    }
    
    private static void help() {
	    System.out.println("java com.ibm.agent.soliddb.admin.command.StopCluster -user:<username> -password:<password> [-catalog:<catalog>] [-region:<region>:<region>:...:<region>] [-spare] [-force] [-help]");
	    System.out.println("  user: username");
	    System.out.println("  password: password");
	    System.out.println("  catalog: a catalog server point represented with <hostname>:<port>. e.g myserver.solid.ibm.com:2809. The default is localhost:2809");
	    System.out.println("  region: region names to be stopped. If not specified, stop all regions and spare servers.");
	    System.out.println("  force: servers are stopped without any normal shutting down processes");
	    System.out.println("  help: show help");
    }
	
	/**
	 * Maps a role to the matching catalog query. An unknown role leaves the key null, which makes
	 * stopServer return at once.
	 */
	private static RoutingKey getRoutingKey(RegionCatalog regionCatalog, String serverTypeName, String regionName, int role) throws CETACatalogException{
	    RoutingKey rk = null;
        switch (role) {
        case RegionCatalog.ROLE_PRIMARY:
            rk = regionCatalog.getGridAllPrimaryRoutingKey(regionName, serverTypeName);
            break;
        case RegionCatalog.ROLE_SECONDARY:
            rk = regionCatalog.getGridAllSecondaryRoutingKey(regionName, serverTypeName);
            break;
        case RegionCatalog.ROLE_REPLICA:
            rk = regionCatalog.getGridAllReplicaRoutingKey(regionName, serverTypeName);
            break;
        case RegionCatalog.ROLE_SPARE:
            rk = regionCatalog.getGridAllSpareRoutingKey();
            break;
        }
        return rk;
	}
	
	/**
	 * Stops one server per loop pass: it fetches the role's current key set, takes the first key
	 * not yet tried, resolves that key's own routing key and launches a new agent on it. The loop
	 * ends when the catalog returns no key or when every listed key has already been tried.
	 */
	private static void stopServer(RegionCatalog regionCatalog, AgentLauncher launcher, String serverTypeName, String regionName, int role, boolean force) throws Exception {
		// Holds every key already tried, whether it succeeded or failed, so a server that is still
		// listed after a failed stop is not retried.
		HashSet<Object> shutdowned = new HashSet<Object>();
        while (true) {
            RoutingKey rk = getRoutingKey(regionCatalog, serverTypeName, regionName, role);
            if (rk == null) {
                return;
            }
			Collection<Object> keys = ((RoutingKeyImpl)rk).getKeys();
			Object target=null;
			 for (Object k:keys) {
				if (!shutdowned.contains(k)) {
					target = k;
					break;					
				}
			}
			if (target == null) {
				return;
			}
			
			System.out.println("stopping the server:" + target);
			// A new agent per server keeps one server's recorded exceptions out of the next
			// server's check.
			StopCluster agent = new StopCluster(force);
		
            Exception exp = null;
			try {
				rk = regionCatalog.getRoutingKey(target);
				Object result = launcher.launchAgent(agent, rk);
                shutdowned.add(target);
                System.out.println(result);
                // An Exception reply from the server exits the whole JVM with status -1.
                if (agent.exceptions != null) {
                    System.out.println("failed to stop cluster");
                    System.exit(-1);
                }
			} catch (Exception e) {
                e.printStackTrace();
                // A failed target is still marked as tried, so the loop moves on instead of
                // retrying it forever.
                shutdowned.add(target);
                exp = e;
            }
		
            
			if (exp != null || (agent.exceptions != null && !agent.exceptions.isEmpty())) {
                regionCatalog.reset();
            }
			// The one-second pause and the reset let the next getRoutingKey see the catalog after
			// this server has left it.
			Thread.sleep(1000);	
            regionCatalog.reset();
        } 

	}
    
    /**
     * Selects the active servers whose region is in the list, plus servers with a null region when
     * spare is set. For example, with regionNames "A" and spare true, servers of region A and
     * unassigned spare servers are both selected.
     */
    private static void killServer(RegionCatalog regionCatalog, AgentLauncher launcher, String regionNames, boolean spare) throws CETACatalogException {
        List<String> regionNamesList = Arrays.asList(regionNames.split(":"));
        ArrayList<String> serverNamesList = new ArrayList<String>();
        Collection<ServerInfo> sinfos = regionCatalog.getAllActiveServers();
        for (ServerInfo sinfo:sinfos) {
            String regionName = sinfo.getRegionName();
            if ((spare && regionName == null) || regionNamesList.contains(regionName)) {
                serverNamesList.add(sinfo.getServerName());
            }
        }
        String[] serverNames = serverNamesList.toArray(new String[0]);

        // If some active servers fall outside the selection, the selected ones are killed one at a
        // time and each is awaited. If the selection covers every active server, a single
        // KillCluster launch gets all the names.
        if (sinfos.size() != serverNames.length) {
        for (int i = 0; i < serverNames.length; i++) {
            try {
                String killServer = serverNames[i];
                KillCluster agent = new KillCluster();
                System.out.println(COMPONENT + " stopping " + killServer + "...");
                Object result = launcher.launchAgent(agent, new String[] {killServer});
                System.out.println(result);
                // Polls the reset catalog once a second with no upper bound, until the killed
                // server no longer appears among the active servers.
                while (true) {
                    regionCatalog.reset();
                    Collection<ServerInfo> actives = regionCatalog.getAllActiveServers();
                    boolean killed = true;
                    for (ServerInfo si:actives) {
                        if (si.getServerName().equals(killServer)) {
                            killed = false;
                        }
                    }
                    if (killed) {
                        break;
                    }
                    Thread.sleep(1000);
                    System.out.println("waiting for stop of the process...");
                }
                System.out.println("finished stopping the process");
            } catch (Exception e) {
                System.out.println("failed to stop cluster");
                e.printStackTrace();
                return;
            }
        }
        return;
        }
        try {
            KillCluster agent = new KillCluster();
            System.out.println(COMPONENT + " stopping all servers...");
            Object result = launcher.launchAgent(agent, serverNames);
            System.out.println(result);
        } catch (Exception e) {
            System.out.println("failed to kill cluster");
            e.printStackTrace();
        }
    }

    StopCluster(boolean force) {
        this.force = force;
    }
	
	@Override
	public Object complete(Collection<Object> results) {
		if (results == null) {
			return null;
		}
		if (results.size() == 0) {
			return "no results";
		}
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		for (Object o:results) {
			if (o instanceof Exception) {
                if (exceptions == null) {
                    exceptions = new ArrayList<Exception>();
                }
				Exception e = (Exception)o;
                exceptions.add(e);
				pw.println(e.getMessage());
			} else {
				pw.println(o);
			}
		}
		pw.flush();
		return sw.toString();
	}

	@Override
	public void initialize(Properties params) {	}


	@Override
	public boolean prepare() {
		return true;
	}


	@Override
	public Object process(Connection con) {
        String result = null;
        try {
            result = ServerBoot.shutdown(force);
        } catch (Exception e) {
            String serverName = RegionCatalog.getServerName();
            result = "[" + serverName + "] " + e.getMessage();
            return new Exception(result);
        }
        String serverName = RegionCatalog.getServerName();
		return "[" + serverName + "] was closed";
	}


	@Override
	public boolean needConnection() {
		return false;
	}

}
