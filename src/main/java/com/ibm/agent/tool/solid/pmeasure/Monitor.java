package com.ibm.agent.tool.solid.pmeasure;

import com.ibm.agent.soliddb.catalog.RegionCatalog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Monitor class for watching RegionCatalog objects
 * 
 */
public class Monitor extends Thread {
	/**
	 * Polls the region catalog every interval ms and starts PMeasure threads for databases not yet
	 * in PMeasure.dblist.
	 */
	String catalog;
	String[] region;
	String user;
	String password;
	long interval;
	long regionManagerVersion = 0;
	ArrayList<MonitorListener> listeners = null;
	
	/**
	 * Constructor
	 * @param v watch interval(msec)
	 * @throws Exception
	 */
	Monitor(long v) throws Exception {
		// Connection settings are copied once from the PMeasure statics here. Later reassignment
		// there is not seen.
		catalog = PMeasure.catalog;
		region = PMeasure.region;
		user = PMeasure.user;
		password = PMeasure.password;
		interval = v;
		// As a daemon, the monitor does not keep the JVM alive.
		this.setDaemon(true);
	}
	
	/**
	 * add listener object to notice RegionCatalog state chenges
	 * @param listener event listner instance
	 */
	void addListener(MonitorListener listener) {
		if (listeners == null) {
			listeners = new ArrayList<MonitorListener>();
		}
		listeners.add(listener);
	}
	
	/**
	 * watch RegionCatalog and new server found, execute PMeasure
	 * 
	 */
	public void run() {
		try {
			while(true) {
				try {
				HashMap<String, String> dblist = PMeasure.getDBURLs(catalog, user, password, region);
				
				long v = RegionCatalog.getInstance(catalog).getVersion();
				
				// Listeners fire only when the version differs from the last one seen. The first
				// poll fires unless the version is 0.
				if (v != regionManagerVersion) {
					regionManagerVersion = v;
					if (listeners != null) {
						for (MonitorListener listener: listeners) {
							listener.updated();
						}
					}
				}
				
				ArrayList<String> current = PMeasure.dblist;
				HashSet<String> h = new HashSet<String>();
				// The shared list is copied under its own lock, so the lock is not held while
				// threads are created.
				synchronized(current) {
					for(String d: current) {
						h.add(d);
					}
				}
					
				Set<String> keys = dblist.keySet();
				for(String db: keys) {
					if (!h.contains(db)) {
						// Each new database gets concurrency threads. A failure to create one is
						// logged and the rest still start.
						for(int j = 0; j< PMeasure.concurrency; j++) {
							try {
								String serverName = dblist.get(db);
								PMeasure pm = PMeasure.createPMeasure(serverName, db);
								if (pm != null) {
									pm.start();
								}
							}catch(Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				} catch(Exception e) {
					e.printStackTrace();
				}
				Thread.sleep(interval);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("monitor thread was stopped");
	}
}
