/*
 * Watches a region catalog and tells registered listeners when its set of active servers changes.
 * getInstance keeps exactly one monitor per catalog in a static map, and start launches a single
 * daemon thread that runs the polling loop. Each round sleeps, resets the catalog, and goes on
 * only when the catalog version differs from the last one seen and the server statuses allow it.
 * It then compares the servers by name, host and port against the cached map, and on a change it
 * rebuilds that map and passes it to a copy of the listener list.
 */
package com.ibm.agent.soliddb.catalog.impl;

import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.ServerInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * @docLabel Region Monitor
 */
public class RegionMonitor implements Runnable {

	private RegionCatalog regionCatalog;

	private static final String SERVER_MONITOR_INTERVAL = "ceta.ServerMonitorInterval";

	private long version = 0;

	private ArrayList<RegionMonitorListener> listeners;

	private boolean started = false;

	/**
	 * Guarded by synchronizing on the map itself in getInstance; keys match through the catalog's
	 * equals and hashCode.
	 */
	static HashMap<RegionCatalog, RegionMonitor> instanceMap = new HashMap<RegionCatalog, RegionMonitor>();

	/**
	 * monitor interval. If interval <= 0, it disables monitoring
	 */
	static long monitorInterval = 1000;

	static {
		// Read once, when the class loads; a non-numeric value makes Long.parseLong throw inside
		// the static initializer, so the class fails to load.
		String s = System.getProperty(SERVER_MONITOR_INTERVAL);
		if (s != null) {
			monitorInterval = Long.parseLong(s);
		}
	}

	public static RegionMonitor getInstance(RegionCatalog regionCatalog) {
		synchronized (instanceMap) {

			// Repeated calls with an equal catalog return the monitor created first.
			if (!instanceMap.containsKey(regionCatalog)) {
				RegionMonitor regionMonitor = new RegionMonitor(regionCatalog);
				instanceMap.put(regionCatalog, regionMonitor);
				return regionMonitor;
			}

			return instanceMap.get(regionCatalog);
		}
	}

	private RegionMonitor(RegionCatalog regionCatalog) {
		this.regionCatalog = regionCatalog;
	}

	public synchronized void start() {
		// started is set before the interval check, so a monitor that was disabled at its first
		// start never launches a thread on a later call.
		if (started)
			return;
		else
			started = true;

		if (monitorInterval <= 0) {
			// disabled
			return;
		}

		// start monitor thread
		Thread t = new Thread(this);
		// Daemon, so the monitor thread does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	public synchronized void add(RegionMonitorListener listener) {
		if (listeners == null)
			listeners = new ArrayList<RegionMonitorListener>(5);

		listeners.add(listener);
	}

	public void run() {
		// Builds the baseline to compare against; if fetching fails, the baseline stays empty, and
		// any later version with servers counts as a change because the sizes differ.
		Collection<ServerInfo> cur = null;
		HashMap<String, ServerInfo> currentServers = new HashMap<String, ServerInfo>();

		try {
			cur = regionCatalog.getAllActiveServers();

			for (ServerInfo si : cur) {
				currentServers.put(si.getServerName(), si);
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}

		while (true) {
			try {
				Thread.sleep(monitorInterval);

				// refresh the catalog state before reading its version
				regionCatalog.reset();

				long v = regionCatalog.getVersion();

				if (version == v)
					continue;

				// Stored before the status checks, so a round skipped below is not retried until
				// the version changes again.
				version = v;

				boolean notupdated = false;

				Collection<ServerInfo> activeServers = regionCatalog.getAllActiveServers();

				// Stops at the first server that is shutting down or not open. Shutting down
				// leaves notupdated false and the round goes on; any other non-open status skips
				// the whole round.
				for (ServerInfo newServer : activeServers) {
					int status = newServer.getStatus();
					if (status == RegionCatalog.STATUS_SHUTTINGDOWN) {
						notupdated = false;
						break;
					}
					if (status != RegionCatalog.STATUS_OPEN) {
						notupdated = true;
						break;
					}
				}
				if (notupdated)
					continue;

				boolean updated = false;

				// For example, 3 cached servers against 4 active ones is an update, with no
				// per-server check.
				if (currentServers.size() != activeServers.size())
					updated = true;
				else {
					for (ServerInfo si : activeServers) {
						ServerInfo csi = currentServers.get(si.getServerName());
						if (csi == null
								|| !csi.getHostName().equalsIgnoreCase(si.getHostName())
								|| csi.getPort() != si.getPort()) {
							updated = true;
							break;
						}

						// a server whose status went from 16 to 32 counts as changed
						if (csi.getStatus() == RegionCatalog.STATUS_OPEN
								&& si.getStatus() == RegionCatalog.STATUS_SHUTTINGDOWN) {
							updated = true;
							break;
						}
					}
				}

				if (updated) {
					// Replaces the baseline, so the next comparison runs against this list.
					cur = activeServers;
					currentServers.clear();
					for (ServerInfo si : cur) {
						currentServers.put(si.getServerName(), si);
					}
				} else {
					// No server change. so don't notify
					continue;
				}

				ArrayList<RegionMonitorListener> snapshot;
				synchronized (this) {
					if (listeners == null)
						continue;
					// The copy is made under the lock so that listeners added during notification
					// do not disturb the loop; the callbacks themselves run outside the lock.
					snapshot = new ArrayList<RegionMonitorListener>(listeners);
				}

				for (RegionMonitorListener listener : snapshot) {
					// Every listener gets the same map instance, which this thread clears and
					// refills on later updates.
					listener.updated(v, currentServers);
				}
			} catch (InterruptedException ie) {
				// Interruption is the only exit from the loop.
				return;
			} catch (Exception e) {
				// An exception ends only this round; the monitor thread goes on.
				e.printStackTrace();
			}
		}
	}
}
