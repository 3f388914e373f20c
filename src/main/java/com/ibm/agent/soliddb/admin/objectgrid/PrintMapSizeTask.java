/*
 * Prints map entry counts for each requested grid and map set when run as a timer task. For each
 * entry it fetches placement XML and server JMX addresses from the placement service, then runs
 * one JMXQueryThread per address on a ten-thread pool. After waiting for all of them, it prints
 * each server's map lines, a subtotal per server and the domain total. The shared Options object
 * is rewritten with the current grid before the threads read it, so entries are handled one after
 * another.
 */
package com.ibm.agent.soliddb.admin.objectgrid;

import com.ibm.websphere.objectgrid.management.PlacementServiceMBean;
import com.ibm.websphere.objectgrid.security.plugins.builtins.UserPasswordCredential;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.NodeList;

public class PrintMapSizeTask extends TimerTask {
	private PlacementServiceMBean jmxProxy;
	private OGAdmin.Options opt;
	private List<String> gridsToQuery;
	
	public PrintMapSizeTask(final PlacementServiceMBean jmxProxy, final OGAdmin.Options opt, final List<String> gridsToQuery) {
        this.jmxProxy = jmxProxy;
        this.opt = opt;
		this.gridsToQuery = gridsToQuery;
    }

	@Override
    public void run() {
        try {
        	for (int i = 0; i < gridsToQuery.size();i++) {
        		String gridToQuery = gridsToQuery.get(i);
        		// An entry such as "g1:ms1" gives grid g1 and map set ms1; an entry without a
        		// colon makes info[1] throw, which the outer catch prints, ending the run.
        		String[] info = gridToQuery.split(":");
        		opt.gridName = info[0];
        		opt.mapsetName = info[1];
        		
        		System.out.println("\n************ Displaying Results for " + gridToQuery + " **************");
        		
	        	String xml = jmxProxy.listObjectGridPlacement(info[0], info[1]);
	        	if (xml == null) {
	        		System.out.println("Placement XML was null.  Task cannot continue");
	        		// Returning here ends the whole run, so later grids in the list are not
	        		// printed either.
	        		return;
	        	}
	        	
	        	List<String> addresses = jmxProxy.retrieveAllServersJMXAddresses();
	        	if (addresses == null) {
	        		System.out.println("No Server Addresses Detected.  Terminating Task");
	        		return;
	        	}
	        	
	        	// CATALOG SERVER Issue Protection
	        	NodeList nodes = OGAdmin.getNodeList("//objectGrid/container", xml);
	        	// A single rmi address with placement XML that lists no container elements means
	        	// only the catalog server answered.
	        	if (addresses.size() == 1 && addresses.get(0).contains("rmi") && nodes.getLength() == 0) {
	        		System.out.println("Placement requires containers, but only Catalog Server Detected.  Terminating Task.");
	        		return;
	        	}
	        	
	        	// When enabled, the address list is replaced by what
	        	// OGAdmin.predetermineEndpointList derives from the placement XML.
	        	if (opt.predetermine)
	        		addresses = OGAdmin.predetermineEndpointList(jmxProxy, xml, addresses, opt);
	        	
	        	// Start Query Threads
	        	ExecutorService service = Executors.newFixedThreadPool(10);
	        	JMXQueryThread[] threads = new JMXQueryThread[addresses.size()];  
	        	for (int j = 0; j < addresses.size(); j++) {
	        	    HashMap<String, Object> environment = new HashMap<String, Object>();
	        	    
	        	    // Credentials are added only when a user name or password is set; the trust
	        	    // store settings are system-wide properties, set again for each address when
	        	    // SSL is also on.
	        	    if (opt.username != null || opt.password != null) {
	        	        environment.put("jmx.remote.credentials", new UserPasswordCredential(opt.username, opt.password));
	        	        if (opt.sslEnabled) {
	        	            setProperty("javax.net.ssl.trustStore", opt.trustPath);
	                        setProperty("javax.net.ssl.trustStorePassword", opt.trustPassword);
	                        setProperty("javax.net.ssl.trustStoreType", opt.trustType);
	        	        }
	        	    }
	        	    
		            String serviceURL = addresses.get(j);
		        	threads[j] = new JMXQueryThread(serviceURL,environment,opt);
		        	service.execute(threads[j]);
	        	}
	        	
	        	// Start Monitor to Timeout Task
	        	service.shutdown();
	        	// Waits up to 360000 ms, six minutes; on timeout nothing is printed for this grid
	        	// or any later one.
	        	boolean successful = service.awaitTermination(360000, TimeUnit.MILLISECONDS);
	        	if (!successful) { 
	        		System.out.println("Query Threads Timed Out.  Results cannot be displayed");
	        		return;
	        	}
	        	
	        	long totalCount = 0;
	        	for (int j = 0; j < threads.length; j++) {
	        		Exception e = threads[j].getException();
	        		if (e != null) {
	        			e.printStackTrace();
	        			// A thread with an exception is skipped, so only that server is left
	        			// out of the total.
	        			continue;
	        		}

	        		List<String> output = threads[j].getOutputList();
	        		// if server has no objectgrid, continue
	        		if (output.size() > 0) {
		        		System.out.println("\n*** Listing Maps for " + threads[j].getServerName() + " ***");
		        		for (int k = 0; k < output.size(); k++) {
		        			System.out.println(output.get(k));
		        		}
		        				        		
		        		long count = threads[j].getServerCount();
		        		System.out.println("Server Total: " + count);
		        		
		        		totalCount += count;
	        		}
	        	}
	    		System.out.println("\nTotal Domain Count: " + totalCount + "\n");
        	}
        } catch (Throwable e) {
        	// Catching every Throwable keeps a failure from escaping to the Timer thread, which
        	// would otherwise stop running scheduled tasks.
        	e.printStackTrace();
        }
    }
	
	/**
	 * The privileged block makes a security manager check this class's permissions rather than its
	 * callers'; the previous value is returned but unused.
	 */
	private String setProperty(final String key, final String value) {
	    return AccessController.doPrivileged(new PrivilegedAction<String>() {
            @Override
            public String run() {
                return System.setProperty(key, value);
            }
        });
	}
}
