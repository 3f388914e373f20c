/*
 * Sends serialized executors to the primary server of each region in a region catalog and gathers
 * their results, either from all regions at once or from a single region. For each region it keeps
 * one AsyncConnection, whose daemon thread writes a broadcast and hands the reply back through
 * setReply, and one SyncConnection for blocking request and reply calls. Broadcast and
 * single-region calls share the calling flag, the results map and sentData under the Client's
 * lock, so only one call per client runs at a time. A RegionMonitor thread per catalog server
 * polls the catalog and calls reconfig on every registered client when the catalog version
 * changes; check wakes it early after a connection fails. Each message is a four-byte length
 * followed by the bytes, and a reply length of zero or less means a null result.
 */
package com.ibm.agent.exa.comm;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.AgentKey;
import com.ibm.agent.exa.client.AgentExecutor;
import com.ibm.agent.exa.spi.AgentClientIF;
import com.ibm.agent.soliddb.catalog.CETACatalogException;
import com.ibm.agent.soliddb.catalog.RegionCatalog;
import com.ibm.agent.soliddb.catalog.RegionInfo;
import com.ibm.agent.soliddb.catalog.ServerInfo;
import com.ibm.agent.soliddb.gridagent.CETADataGridException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;

/**
 * A class implementing the client interface based on data communication.
 *
 */
public class Client implements AgentClientIF {
	/**
	 * System property names. setProperties and getProperties use the same keys, except
	 * MonitorInterval and the two reconfig keys, which are only read once at class load.
	 */
	static final String _BROADCAST_TIMEOUT = "com.ibm.agent.exa.comm.BroadcastTimeout";
	static final String _MONITOR_INTERVAL = "com.ibm.agent.exa.comm.MonitorInterval";
	static final String _RECONFIG_RETRY = "com.ibm.agent.exa.comm.ReconfigRetry";
	static final String _RECONFIG_INTERVAL = "com.ibm.agent.exa.comm.ReconfigInterval";
	static final String _SYNC_SEND_RETRY = "com.ibm.agent.exa.comm.SyncSendRetry";
	static final String _SYNC_SEND_INTERVAL = "com.ibm.agent.exa.comm.SyncSendInterval";
	static final String _BROADCAST_RETRY = "com.ibm.agent.exa.comm.BroadcastRetry";
	static final String _BROADCAST_INTERVAL = "com.ibm.agent.exa.comm.BroadcastInterval";
	static final String _BROADCAST_SINGLEREPLY = "com.ibm.agent.exa.comm.BroadcastSingleReply";

	/**
	 * Sentinel stored in results for a reply with no body, so that a region that answered null can
	 * be told apart from one that has not answered yet, which has no key at all.
	 */
	static final Object NULL = new Object();

	static final int RECONFIG_RETRY;
	static final long RECONFIG_INTERVAL;
	static final long MONITOR_INTERVAL;
	static final long BROADCAST_TIMEOUT;
	static final int SYNC_SEND_RETRY;
	static final long SYNC_SEND_INTERVAL;
	static final int BROADCAST_RETRY;
	static final long BROADCAST_INTERVAL;
	/**
	 * BroadcastSingleReply has no system property, so its default is always false and only
	 * setProperties can change it for a client.
	 */
	static final boolean BROADCAST_SINGLEREPLY = false;
	static {
		// Parsed once when the class loads; a value that is not a number makes class
		// initialization fail. A BroadcastTimeout of 0 or less is later replaced with 60000 ms by
		// resetProperties.
		String s = System.getProperty(_MONITOR_INTERVAL, "1000");
		MONITOR_INTERVAL = Long.parseLong(s);

		s = System.getProperty(_RECONFIG_RETRY, "12");
		RECONFIG_RETRY = Integer.parseInt(s);
		s = System.getProperty(_RECONFIG_INTERVAL, "5000");
		RECONFIG_INTERVAL = Long.parseLong(s);
		s = System.getProperty(_BROADCAST_TIMEOUT, "0");
		BROADCAST_TIMEOUT = Long.parseLong(s);
		s = System.getProperty(_SYNC_SEND_RETRY, "6");
		SYNC_SEND_RETRY = Integer.parseInt(s);
		s = System.getProperty(_SYNC_SEND_INTERVAL, "10000");
		SYNC_SEND_INTERVAL = Long.parseLong(s);
		s = System.getProperty(_BROADCAST_RETRY, "6");
		BROADCAST_RETRY = Integer.parseInt(s);
		s = System.getProperty(_BROADCAST_INTERVAL, "10000");
		BROADCAST_INTERVAL = Long.parseLong(s);
	}

	/**
	 * Monitors keyed by catalog server address, so clients of the same catalog server share one
	 * monitor thread; every access locks the map.
	 */
	static HashMap<String, RegionMonitor> regionMonitors = new HashMap<String, RegionMonitor>();

	/**
	 * Creates and starts the monitor for this catalog server only the first time it is asked for,
	 * as a daemon so it does not keep the JVM alive. It must run before add, which does nothing
	 * when no monitor exists.
	 */
	static void startMonitor(RegionCatalog catalog) {
		String addr = catalog.getCatalogServer();
		synchronized (regionMonitors) {
			RegionMonitor m = regionMonitors.get(addr);
			if (m == null) {
				m = new RegionMonitor(catalog);
				regionMonitors.put(addr, m);
				m.setDaemon(true);
				m.start();
			}
		}
	}
	static void add(RegionCatalog catalog, Client client) {
		synchronized (regionMonitors) {
			RegionMonitor m = regionMonitors.get(catalog.getCatalogServer());
			if (m != null) {
				m.add(client);
			}
		}
	}
	static void remove(RegionCatalog catalog, Client client) {
		synchronized (regionMonitors) {
			RegionMonitor m = regionMonitors.get(catalog.getCatalogServer());
			if (m != null) {
				m.remove(client);
			}
		}
	}
	/**
	 * Wakes the monitor so it re-reads the catalog now instead of after MONITOR_INTERVAL.
	 */
	static void check(RegionCatalog catalog) {
		synchronized (regionMonitors) {
			RegionMonitor m = regionMonitors.get(catalog.getCatalogServer());
			if (m != null) {
				m.check();
			}
		}

	}

	RegionCatalog regionCatalog;
	String clientConfig;
	String user;
	String password;
	String dataSourceName;
	String serverTypeName;
	long broadcastTimeout;
	int syncSendRetry;
	long syncSendInterval;
	int broadcastRetry;
	long broadcastInterval;
	boolean broadcastSingleReply;
	/**
	 * Catalog version that the current connection maps were built from.
	 */
	long version;

	HashMap<String, AsyncConnection> asyncConnections = new HashMap<String, AsyncConnection>();
	HashMap<String, SyncConnection> syncConnections = new HashMap<String, SyncConnection>();
	/**
	 * Replies of the running broadcast by region name: a result, NULL, or an exception; a missing
	 * key means no reply yet.
	 */
	HashMap<String, Object> results = new HashMap<String, Object>();
	HashSet<String> regions = new HashSet<String>();
	/**
	 * True while one call owns this client; broadcast and executeAt calls refuse to start while it
	 * is set.
	 */
	boolean calling = false;
	boolean closed = false;
	/**
	 * Number of async connections the running broadcast was handed to, including those whose send
	 * failed; setReply wakes the caller when results reaches this size.
	 */
	int numOfExecuting = 0;
	// the data of the running broadcast; setReply drops a late reply to an earlier one
	byte[] sentData = null;

	public Client() {
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#initialize(java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	public void initialize(String catalog, String user, String password, String clientConfig, String dataSourceName, String serverTypeName)
	throws CETADataGridException {
		try {
			// The monitor is started before the first reconfig, but this client is only registered
			// with it after its connections exist.
			RegionCatalog cl = RegionCatalog.getInstance(catalog);
			startMonitor(cl);
			this.regionCatalog = cl;
			this.user = user;
			this.password = password;
			this.clientConfig = clientConfig;
			this.dataSourceName = dataSourceName;
			this.serverTypeName = serverTypeName;

			Collection<RegionInfo> rinfos = regionCatalog.getRegions();
			for (RegionInfo rinfo : rinfos) {
				regions.add(rinfo.getRegionName());
			}
			// Retries reconfig until it succeeds, resetting the catalog after each failure; only a
			// failing reset ends the loop with an exception.
			for (;;) {
				try {
					synchronized (this) {
						reconfig();
					}
					break;
				}
				catch (Exception e) {
					e.printStackTrace();
					try {
						regionCatalog.reset();
					}
					catch (CETACatalogException e1) {
						e1.printStackTrace();
						throw new CETADataGridException(e1);
					}
				}
			}
			// Any properties set before initialize are replaced here by the system-property
			// defaults.
			resetProperties();
			add(regionCatalog, this);
		}
		catch (Exception e) {
			throw new CETADataGridException(e);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#setProperties(java.util.Properties)
	 */
	public void setProperties(Properties p) {
		// Keys absent from p leave the current value unchanged; a value that does not parse throws
		// NumberFormatException. A timeout of 0 or less becomes 60000 ms, so "-5" gives 60000.
		String s = p.getProperty(_BROADCAST_TIMEOUT);
		if (s != null) {
			broadcastTimeout = Long.parseLong(s);
			if (broadcastTimeout <= 0) {
				broadcastTimeout = 60000;
			}
		}
		s = p.getProperty(_SYNC_SEND_RETRY);
		if (s != null) {
			syncSendRetry = Integer.parseInt(s);
		}
		s = p.getProperty(_SYNC_SEND_INTERVAL);
		if (s != null) {
			syncSendInterval = Long.parseLong(s);
		}
		s = p.getProperty(_BROADCAST_RETRY);
		if (s != null) {
			broadcastRetry = Integer.parseInt(s);
		}
		s = p.getProperty(_BROADCAST_INTERVAL);
		if (s != null) {
			broadcastInterval = Long.parseLong(s);
		}
		s = p.getProperty(_BROADCAST_SINGLEREPLY);
		if (s != null) {
			broadcastSingleReply = Boolean.parseBoolean(s);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#getProperties()
	 */
	public Properties getProperties() {
		Properties p = new Properties();
		p.put(_BROADCAST_TIMEOUT, String.valueOf(broadcastTimeout));
		p.put(_SYNC_SEND_RETRY, String.valueOf(syncSendRetry));
		p.put(_SYNC_SEND_INTERVAL, String.valueOf(syncSendInterval));
		p.put(_BROADCAST_RETRY, String.valueOf(broadcastRetry));
		p.put(_BROADCAST_INTERVAL, String.valueOf(broadcastInterval));
		p.put(_BROADCAST_SINGLEREPLY, String.valueOf(broadcastSingleReply));
		return p;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#resetProperties()
	 */
	public void resetProperties() {
		// Copies the class-load defaults into this client; with the default BroadcastTimeout of
		// "0" the timeout becomes 60000 ms.
		broadcastTimeout = BROADCAST_TIMEOUT;
		if (broadcastTimeout <= 0) {
			broadcastTimeout = 60000;
		}
		syncSendRetry = SYNC_SEND_RETRY;
		syncSendInterval = SYNC_SEND_INTERVAL;
		broadcastRetry = BROADCAST_RETRY;
		broadcastInterval = BROADCAST_INTERVAL;
		broadcastSingleReply = BROADCAST_SINGLEREPLY;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#execute(com.ibm.agent.exa.client.AgentExecutor)
	 */
	public Object execute(AgentExecutor exec) throws AgentException {
		// Single-reply mode returns as soon as any one region answers; otherwise every region's
		// reply is collected.
		if (broadcastSingleReply) {
			return executeAllWithSingleReply(exec);
		}
		else {
			return executeAll(exec);
		}
	}
	/**
	 * Sends the same bytes to every open async connection, waits until all have replied or
	 * broadcastTimeout passes, then retries unanswered regions one by one over their sync
	 * connections. Example: regions A, B and C; A replies, B's sendData throws, C times out. B's
	 * AgentException is put in results and counted, so it ends up in ret as is, while only C goes
	 * to executeAt0.
	 */
	private Object executeAll(AgentExecutor exec)
	throws AgentException {
		HashSet<String> retryRegions = new HashSet<String>();
		byte[] data;
		ArrayList<Object> ret = null;

		synchronized (this) {
			if (closed) {
				throw new AgentException("closed");
			}
			if (calling) {
				throw new AgentException("cannot invoke this method concurrently");
			}
			calling = true;

			results.clear();
			try {
				data = toBytes(exec);
				sentData = data;
			}
			catch (Exception e) {
				calling = false;
				throw new AgentException(e);
			}

			Collection<AsyncConnection> cons = asyncConnections.values();
			numOfExecuting = 0;
			for (AsyncConnection con : cons) {
				if (con.isClosed()) continue;
				try {
					con.sendData(data);
				}
				catch (AgentException e) {
					results.put(con.regionName, e);
				}
				numOfExecuting++;
			}

			// The wait releases this lock so AsyncConnection threads can enter setReply. It can
			// also end early on a spurious wakeup; regions still unanswered are then retried.
			if (results.size() < numOfExecuting) {
				try {
					this.wait(broadcastTimeout);
				}
				catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
			ret = new ArrayList<Object>(results.size());
			// Only regions known at initialize are read. NULL replies are left out of ret, and
			// missing or CommException entries are queued for retry.
			for (String rname : regions) {
				Object r = results.get(rname);
				if (r == null) {
					retryRegions.add(rname);
					continue;
				}
				if (r instanceof CommException) {
					retryRegions.add(rname);
					continue;
				}
				if (r != NULL) {
					ret.add(r);
				}
			}

			// Every region answered, so complete runs while the lock is still held.
			if (retryRegions.size() == 0) {
				calling = false;
				return exec.complete(ret);
			}
		}

		// The retries run outside the lock because executeAt0 takes it per attempt and sleeps
		// between attempts; calling stays true so no other call can start meanwhile.
		if (broadcastRetry < 1) {
			for (String rname : retryRegions) {
				AgentException ae = new AgentException("failed to send a message");
				ae.addRegionName(rname);
				ret.add(ae);
			}
		}
		else {
			// Each region gets up to broadcastRetry attempts with broadcastInterval between them,
			// 6 and 10000 ms by default, so one dead region can add about a minute.
			for (String rname : retryRegions) {
				try {
					Object r = executeAt0(rname, data, broadcastRetry, broadcastInterval);
					ret.add(r);
				}
				catch (Exception e) {
					AgentException ae = new AgentException("failed to send a message");
					ae.addRegionName(rname);
					ret.add(ae);
				}
			}
		}

		synchronized (this) {
			calling = false;
		}
		return exec.complete(ret);
	}
	/**
	 * Like executeAll, but ret ends with at most one result: the first region, in the iteration
	 * order of regions, that has a usable reply. Send failures are wrapped in CommException here
	 * so those regions are retried.
	 */
	private Object executeAllWithSingleReply(AgentExecutor exec)
	throws AgentException {
		HashSet<String> retryRegions = new HashSet<String>();
		byte[] data;
		ArrayList<Object> ret = new ArrayList<Object>(regions.size());

		synchronized (this) {
			if (closed) {
				throw new AgentException("closed");
			}
			if (calling) {
				throw new AgentException("cannot invoke this method concurrently");
			}
			calling = true;

			results.clear();
			try {
				data = toBytes(exec);
				sentData = data;
			}
			catch (Exception e) {
				calling = false;
				throw new AgentException(e);
			}

			Collection<AsyncConnection> cons = asyncConnections.values();
			for (AsyncConnection con : cons) {
				if (con.isClosed()) continue;
				try {
					con.sendData(data);
				}
				catch (AgentException e) {
					results.put(con.regionName, new CommException(e));
				}
			}

			// Counts replies that already arrived and are not CommException; the wait is skipped
			// when one exists, because setReply notifies only for such a reply.
			int c = 0;
			for (Object r : results.values()) {
				if (r instanceof CommException) continue;
				c++;
			}
			if (c == 0) {
				try {
					this.wait(broadcastTimeout);
				}
				catch (InterruptedException ie) {
					Thread.currentThread().interrupt();
				}
			}
			for (String rname : regions) {
				Object r = results.get(rname);
				if (r == null) {
					retryRegions.add(rname);
					continue;
				}
				if (r instanceof CommException) {
					retryRegions.add(rname);
					continue;
				}
				calling = false;
				// A NULL reply is returned as a null element instead of being dropped.
				if (r == NULL) {
					r = null;
				}
				ret.add(r);
				return exec.complete(ret);
			}
		}

		if (broadcastRetry < 1) {
			for (String rname : retryRegions) {
				AgentException ae = new AgentException("failed to send a message");
				ae.addRegionName(rname);
				ret.add(ae);
			}
		}
		else {
			// Up to broadcastRetry rounds. Each round tries every retry region once with no pause
			// and stops at the first success, replacing ret with that result. After a failed
			// round, ret holds one AgentException per failed region and the thread sleeps
			// broadcastInterval; an interrupted sleep is added to ret and ends the rounds.
			retryLoop:
			for (int i = 0; i < broadcastRetry; i++) {
				ret.clear();
				for (String rname : retryRegions) {
					try {
						Object r = executeAt0(rname, data, 1, 0);
						ret.clear();
						ret.add(r);
					}
					catch (Exception e) {
						AgentException ae = new AgentException("failed to send a message");
						ae.addRegionName(rname);
						ret.add(ae);
						continue;
					}
					break retryLoop;
				}
				try {
					if (broadcastInterval > 0) {
						Thread.sleep(broadcastInterval);
					}
				}
				catch (Exception e) {
					ret.add(e);
					break;
				}
			}
		}

		synchronized (this) {
			calling = false;
		}
		return exec.complete(ret);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#execute(com.ibm.agent.exa.AgentKey, com.ibm.agent.exa.client.AgentExecutor)
	 */
	public Object execute(AgentKey agentKey, AgentExecutor exec) throws AgentException {
		String regionName = null;
		try {
			// The key's region key is mapped to a region name through the catalog, using this
			// client's config and data source.
			regionName = regionCatalog.getRegionNameOfRegionKey(clientConfig, dataSourceName, agentKey.getRegionKey());
		}
		catch (CETACatalogException e) {
			throw new AgentException(e);
		}
		return executeAt(regionName, exec);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#executeAt(java.lang.String, com.ibm.agent.exa.client.AgentExecutor)
	 */
	public Object executeAt(String regionName, AgentExecutor exec) throws AgentException {
		// Makes up to syncSendRetry + 1 attempts over the region's sync connection, 7 attempts
		// with 10000 ms sleeps between them by default. An AgentException, such as closed, busy or
		// unknown region, ends the call at once; other exceptions close the connection, wake the
		// monitor and retry.
		Exception lastException = null;
		SyncConnection con = null;
		boolean owner = false;

		try {
			for (int i = 0; i <= syncSendRetry; i++) {
				try {
					synchronized (this) {
						if (closed) {
							throw new AgentException("closed");
						}
						// Only the first attempt checks calling, because later attempts run after
						// this same thread has set it.
						if (i == 0 && calling) {
							throw new AgentException("cannot invoke this method concurrently");
						}
						if (!regions.contains(regionName)) {
							throw new AgentException("invalid region name:"+regionName);
						}
						calling = true;
						owner = true;

						byte[] data;
						try {
							data = toBytes(exec);
						}
						catch (Exception e) {
							throw new AgentException(e);
						}

						ArrayList<Object> col = new ArrayList<Object>(1);
						con = syncConnections.get(regionName);
						if (con == null) {
							throw new Exception("no connection to "+regionName);
						}
						Object ret = con.sendData(data);
						col.add(ret);
						return exec.complete(col);
					}
				}
				catch (AgentException e) {
					throw e;
				}
				catch (Exception e) {
					if (con != null) {
						con.close();
					}
					// Asks the monitor to re-read the catalog so reconfig can replace the failed
					// connection before the next attempt.
					check(regionCatalog);
					lastException = e;
					if (syncSendRetry > 0) {
						try {
							Thread.sleep(syncSendInterval);
						}
						catch (Exception ee) {
							throw new AgentException(ee.getMessage());
						}
					}
				}
			}
		}
		finally {
			// Clears calling only if this call set it, so a call rejected as concurrent does not
			// release the running one.
			synchronized (this) {
				if (owner) {
					calling = false;
				}
			}
		}

		// After all attempts fail, the failure is passed to complete as a single AgentException
		// naming the region instead of being thrown.
		ArrayList<Object> col = new ArrayList<Object>(1);
		AgentException ae = new AgentException("failed to send an executor", lastException);
		ae.addRegionName(regionName);
		col.add(ae);
		return exec.complete(col);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#close()
	 */
	public void close() {
		// Setting closed first makes the AsyncConnection threads leave their loops once close
		// wakes them.
		this.closed = true;
		for (AsyncConnection con : asyncConnections.values()) {
			con.close();
		}
		for (SyncConnection con : syncConnections.values()) {
			con.close();
		}
		remove(regionCatalog, this);
	}

	boolean isClosed() {
		return this.closed;
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#getRegionNames()
	 */
	public Collection<String> getRegionNames() throws AgentException {
		// Returns a copy, so callers cannot change the client's region set.
		return new ArrayList<String>(regions);
	}

	/* (non-Javadoc)
	 * @see com.ibm.agent.exa.spi.AgentClientIF#getRegionNameFor(java.lang.String)
	 */
	public String getRegionNameFor(String key) throws AgentException {
		try {
			return regionCatalog.getRegionNameOfRegionKey(clientConfig, dataSourceName, key);
		}
		catch (Exception e) {
			throw new AgentException(e.getMessage());
		}
	}

	/**
	 * Executes the executor at the server in the region. The executor should be serialized
	 * 
	 * @param regionName region name where the executor is executed
	 * @param data serialized executor as an array of bytes
	 * @return the result of the execution
	 * @throws AgentException if an error occurs in the execution
	 */
	public synchronized Object executeAt(String regionName, byte[] data)
	throws AgentException {
		// Unlike the executor version, this one makes a single attempt and holds the lock for the
		// whole network round trip.
		SyncConnection con = null;

		if (calling) {
			throw new AgentException("cannot invoke this method concurrently");
		}
		calling = true;
		try {
			con = syncConnections.get(regionName);
			if (con == null) {
				throw new AgentException("no connection to "+regionName);
			}
			return con.sendData(data);
		}
		catch (AgentException ae) {
			throw ae;
		}
		catch (Exception e) {
			// Closing the failed connection lets the next reconfig replace it; calling is still
			// cleared in finally.
			con.close();
			throw new AgentException(e);
		}
		finally {
			calling = false;
		}
	}
	/**
	 * Tries up to retry times, not retry + 1, and sleeps interval after every failed attempt,
	 * including the last. A closed or missing connection counts as a failed attempt, and the last
	 * failure is thrown when all attempts fail.
	 */
	private Object executeAt0(String regionName, byte[] data, int retry, long interval)
	throws Exception {
		Exception lastException = null;
		SyncConnection con = null;

		for (int i = 0; i < retry; i++) {
			try {
				synchronized (this) {
					con = syncConnections.get(regionName);
					if (con != null && !con.isClosed()) {
						return con.sendData(data);
					}
					lastException = new AgentException("connection is not opened");
				}
			}
			catch (Exception e) {
				if (con != null) {
					con.close();
				}
				lastException = e;
			}
			try {
				if (interval > 0) {
					Thread.sleep(interval);
				}
			}
			catch (Exception ee) {
				throw new AgentException(ee.getMessage());
			}
		}
		throw lastException;
	}

	/*
	 * Converts an executor to an array of bytes
	 * 
	 * @param exec the executor
	 * @return array of bytes
	 */
	public byte[] toBytes(AgentExecutor exec) throws Exception {
		ByteArrayOutputStream bout = null;
		ObjectOutputStream oout = null;

		try {
			bout = new ByteArrayOutputStream();
			// The message is user and password as writeUTF strings followed by the serialized
			// executor; writeUTF throws on a null string.
			oout = new ObjectOutputStream(bout);
			oout.writeUTF(user);
			oout.writeUTF(password);
			oout.writeObject(exec);
			oout.flush();
			return bout.toByteArray();
		}
		finally {
			if (oout != null) {
				try {
					oout.close();
				}
				catch (Exception e) {}
			}
			if (bout != null) {
				try {
					bout.close();
				}
				catch (Exception e) {}
			}
		}
	}

	/**
	 * Builds fresh connection maps from the catalog's regions and reuses a region's connections
	 * while they are open and still point at the same first primary server. The new maps are
	 * installed under the lock only if the catalog version did not change during the pass.
	 * Otherwise the connections opened in the pass are closed and the pass repeats, up to
	 * RECONFIG_RETRY times. Replaced connections are closed only after the swap.
	 */
	void reconfig() throws Exception {
		HashSet<AsyncConnection> asyncClosed = new HashSet<AsyncConnection>();
		HashSet<SyncConnection> syncClosed = new HashSet<SyncConnection>();
		HashMap<String, AsyncConnection> asyncCons = asyncConnections;
		HashMap<String, SyncConnection> syncCons = syncConnections;

		for (int i = 0; i < RECONFIG_RETRY; i++) {
			long versionBefore = regionCatalog.getVersion();
			Collection<RegionInfo> regions = regionCatalog.getRegions();
			HashMap<String, AsyncConnection> asyncH = new HashMap<String, AsyncConnection>();
			HashMap<String, SyncConnection> syncH = new HashMap<String, SyncConnection>();
			for (RegionInfo r : regions) {
				// Regions with no primary list for this server type get no connections and are
				// left out of the maps.
				Collection<ServerInfo> sinfos = r.getPrimaryList(serverTypeName);
				if (sinfos == null) continue;
				// only the first primary server of each region is used
				Iterator<ServerInfo> it = sinfos.iterator();
				if (it.hasNext()) {
					ServerInfo si = it.next();
					AsyncConnection acon = asyncCons.get(r.getRegionName());
					if (acon != null && acon.sinfo.equals(si) && !acon.isClosed()) {
						asyncH.put(r.getRegionName(), acon);
					}
					else {
						if (acon != null) {
							asyncClosed.add(acon);
						}
						try {
							acon = new AsyncConnection(this, r.getRegionName(), si);
							asyncH.put(r.getRegionName(), acon);
						}
						catch (Exception e) {
							// When the async connection cannot be opened, the pass waits
							// RECONFIG_INTERVAL, resets the catalog and skips the sync connection
							// too, so this region gets neither connection in this pass.
							Thread.sleep(RECONFIG_INTERVAL);
							regionCatalog.reset();
							continue;
						}
					}

					SyncConnection scon = syncCons.get(r.getRegionName());
					if (scon != null && scon.sinfo.equals(si) && !scon.isClosed()) {
						syncH.put(r.getRegionName(), scon);
					}
					else {
						if (scon != null) {
							syncClosed.add(scon);
						}
						try {
							scon = new SyncConnection(this, r.getRegionName(), si);
							syncH.put(r.getRegionName(), scon);
						}
						catch (Exception e) {
							// A sync connection failure leaves the region with only an async
							// connection.
							Thread.sleep(RECONFIG_INTERVAL);
							regionCatalog.reset();
						}
					}
				}
			}
			long versionAfter = regionCatalog.getVersion();
			// Example: version 4 before and 4 after installs the maps; 4 then 5 means the catalog
			// changed during the pass, so the maps may be stale.
			if (versionBefore == versionAfter) {
				synchronized (this) {
					asyncConnections = asyncH;
					syncConnections = syncH;
					version = versionAfter;
				}
				for (AsyncConnection c : asyncClosed) {
					c.close();
				}
				for (SyncConnection c : syncClosed) {
					c.close();
				}
				return;
			}
			// Closes connections opened in this pass that are not in the live maps. The next pass
			// starts from asyncH and syncH, finds these closed and opens new ones.
			for (AsyncConnection c : asyncH.values()) {
				if (!asyncConnections.containsValue(c)) {
					c.close();
				}
			}
			for (SyncConnection c : syncH.values()) {
				if (!syncConnections.containsValue(c)) {
					c.close();
				}
			}
			asyncCons = asyncH;
			syncCons = syncH;
		}
		// Reached only when the version kept changing for RECONFIG_RETRY passes, 12 by default.
		throw new CETADataGridException("failed to connect to several servers");
	}

	/**
	 * Called from each AsyncConnection thread. In single-reply mode it wakes the caller on the
	 * first reply that is not a CommException; otherwise only once every sent region has an entry.
	 */
	private synchronized void setReply(String regionName, Object ret, byte[] sent) {
		if (sent != sentData) {
			return;
		}
		results.put(regionName, ret);
		if (broadcastSingleReply) {
			if (!(ret instanceof CommException)) {
				this.notify();
			}
		}
		else {
			if (results.size()==numOfExecuting) {
				this.notify();
			}
		}
	}


	/**
	 * Holds one socket to a region's server and a daemon thread that writes each handed-over
	 * message and reads its reply, so a broadcast reaches all regions in parallel.
	 */
	static class AsyncConnection implements Runnable {
		final ServerInfo sinfo;
		final String regionName;
		final Client client;
		Socket socket = null;
		DataOutputStream dout = null;
		DataInputStream din = null;
		byte[] data;
		/**
		 * waiting is true only while run is blocked in wait; sending stays true from sendData
		 * until the reply has been read, so a second message is refused meanwhile.
		 */
		boolean waiting = false;
		boolean sending = false;

		AsyncConnection(Client client, String regionName, ServerInfo sinfo)
		throws Exception {
			this.client = client;
			this.sinfo = sinfo;
			this.regionName = regionName;
			// The socket is opened before the thread starts, so a connect failure throws from the
			// constructor and no thread is left running.
			connect();
			Thread th = new Thread(this);
			th.setDaemon(true);
			th.start();
		}

		void connect()
		throws Exception {
			if (socket != null) return;
			Socket sock = new Socket(sinfo.getHostName(), sinfo.getPort());
			sock.setTcpNoDelay(true);
			dout = new DataOutputStream(sock.getOutputStream());
			din = new DataInputStream(sock.getInputStream());
			socket = sock;
		}

		boolean isSending() {
			return sending;
		}

		/**
		 * run holds this object's lock during the whole write and read, so a call here from
		 * another thread blocks until the previous reply has arrived.
		 */
		synchronized void sendData(byte[] data) throws AgentException {
			if (sending) {
				AgentException e = new AgentException("a sending data exists");
				e.addRegionName(regionName);
				throw e;
			}
			sending = true;
			this.data = data;
			// Notifying only when run is waiting is enough, because run checks data under the same
			// lock before it waits.
			if (waiting) {
				this.notify();
			}
		}

		/**
		 * Each stream is set to null only when its close succeeds; the final notify wakes run so
		 * it can see the closed socket and return.
		 */
		void close() {
			if (dout != null) {
				try {
					dout.close();
					dout = null;
				}
				catch (IOException e) {}
			}
			if (din != null) {
				try {
					din.close();
					din = null;
				}
				catch (IOException e) {}
			}
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				}
				catch (IOException e) {}
			}
			synchronized (this) {
				this.notify();
			}
		}

		public String toString() {
			return "AC:[" + regionName + "," + sinfo + "]";
		}

		public void run() {
			// Handles one message per loop until the client is closed.
			while (!client.closed) {
				byte[] senddata = null;
				Object ret = null;

				synchronized (this) {
					try {
						if (data == null) {
							// These checks let close end the thread when no message is pending; a
							// message handed over before the close is still processed, and its
							// failure is reported.
							if (isClosed()) {
								return;
							}
							waiting = true;
							this.wait();
							waiting = false;
							if (data == null && isClosed()) {
								return;
							}
						}
						senddata = data;
						data = null;

						dout.writeInt(senddata.length);
						dout.write(senddata);
						dout.flush();

						int len = din.readInt();
						// A reply length of 0 or less gives NULL; a body that cannot be
						// deserialized becomes a CommException, but the connection stays open.
						ret = NULL;
						if (len > 0) {
							ByteArrayInputStream in = null;
							ObjectInputStream oin = null;
							byte[] data = new byte[len];
							din.readFully(data);
							try {
								in = new ByteArrayInputStream(data);
								oin = new ObjectInputStream(in);
								ret = oin.readObject();
							}
							catch (Exception e) {
								CommException ae = new CommException(e);
								ae.addRegionName(regionName);
								ret = ae;
							}
							finally {
								if (oin != null) {
									try {
										oin.close();
									}
									catch (Exception e) {}
								}
								if (in != null) {
									try {
										in.close();
									}
									catch (Exception e) {}
								}
							}
						}
					}
					catch (Exception e) {
						// Any I/O failure is reported as a CommException and closes the
						// connection, which ends this thread after the reply is delivered.
						ret = new CommException(e);
						close();
					}
					sending = false;
				}
				// Delivered after this object's lock is released. executeAll calls sendData while
				// holding the client lock, so taking the locks in the other order here could
				// deadlock.
				client.setReply(regionName, ret, senddata);
				if (isClosed()) {
					// Wakes the monitor so the region gets a new connection on the next reconfig.
					check(client.regionCatalog);
					return;
				}
			}
		}

		boolean isClosed() {
			return socket == null;
		}

	}
	/**
	 * A blocking connection: sendData writes a message and waits for its reply on the caller's
	 * thread, and its callers in this class hold the client's lock around it.
	 */
	static class SyncConnection {
		final ServerInfo sinfo;
		final String regionName;
		final Client client;
		Socket socket = null;
		DataOutputStream dout = null;
		DataInputStream din = null;

		SyncConnection(Client client, String regionName, ServerInfo sinfo)
		throws Exception {
			this.client = client;
			this.sinfo = sinfo;
			this.regionName = regionName;
			connect();
		}

		void connect()
		throws Exception {
			if (socket != null) return;
			Socket sock = new Socket(sinfo.getHostName(), sinfo.getPort());
			dout = new DataOutputStream(sock.getOutputStream());
			din = new DataInputStream(sock.getInputStream());
			socket = sock;
			sock.setTcpNoDelay(true);
		}

		boolean isClosed() {
			return socket == null;
		}

		/**
		 * Same framing as AsyncConnection. I/O errors are thrown to the caller, a reply body that
		 * cannot be deserialized is returned as an AgentException value, and a length of 0 or less
		 * returns null.
		 */
		Object sendData(byte[] data)
		throws Exception {
			dout.writeInt(data.length);
			dout.write(data);
			dout.flush();
			byte[] b;
			int len = din.readInt();

			if (len > 0) {
				b = new byte[len];
				din.readFully(b);
				ByteArrayInputStream bin = null;
				ObjectInputStream oin = null;
				try {
					bin = new ByteArrayInputStream(b);
					oin = new ObjectInputStream(bin);
					return oin.readObject();
				}
				catch (Exception e) {
					AgentException ae = new AgentException(e);
					ae.addRegionName(regionName);
					return ae;
				}
				finally {
					if (oin != null) {
						try {
							oin.close();
						}
						catch (Exception e) {}
					}
					if (bin != null) {
						try {
							bin.close();
						}
						catch (Exception e) {}
					}
				}
			}
			return null;
		}
		void close() {
			if (dout != null) {
				try {
					dout.close();
					dout = null;
				}
				catch (IOException e) {}
			}
			if (din != null) {
				try {
					din.close();
					din = null;
				}
				catch (IOException e) {}
			}
			if (socket != null) {
				try {
					socket.close();
					socket = null;
				}
				catch (IOException e) {}
			}
		}

		public String toString() {
			return "SC:[" + regionName + "," + sinfo + "]";
		}
	}

	static class ReceiverInputStream extends ByteArrayInputStream {
		ReceiverInputStream()
		throws IOException {
			super(new byte[1]);
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream oout = new ObjectOutputStream(bout);
			oout.flush();
			set(bout.toByteArray());
		}
		void set(byte[] b) {
			buf = b;
			pos = 0;
			mark = 0;
			count = buf.length;
		}
	}

	/**
	 * One per catalog server address, started by startMonitor.
	 */
	static class RegionMonitor extends Thread {
		HashSet<Client> clients = new HashSet<Client>();
		RegionCatalog regionCatalog;
		RegionMonitor(RegionCatalog catalog) {
			regionCatalog = catalog;
		}
		void add(Client client) {
			synchronized (clients) {
				clients.add(client);
			}
		}
		void remove(Client client) {
			synchronized (clients) {
				clients.remove(client);
			}
		}
		/**
		 * Synchronized because notify requires holding this object's lock.
		 */
		synchronized void check() {
			this.notify();
		}
		public void run() {
			for (;;) {
				try {
					synchronized(this) {
						// Wakes every MONITOR_INTERVAL ms, 1000 by default, or earlier through
						// check.
						this.wait(MONITOR_INTERVAL);
					}
					long versionBefore = regionCatalog.getVersion();
					// reset re-reads the catalog; a changed version triggers reconfig on each
					// registered client.
					regionCatalog.reset();
					long versionAfter = regionCatalog.getVersion();
					if (versionBefore != versionAfter) {
						ArrayList<Client> list;
						synchronized (clients) {
							// Works on a copy so clients can be added or removed while reconfig
							// runs.
							list = new ArrayList<Client>(clients);
						}
						for (Client cl : list) {
							if (cl.isClosed()) {
								// Closed clients are dropped here instead of being reconfigured.
								remove(cl);
								continue;
							}
							cl.reconfig();
						}
					}
				}
				catch (Exception e) {
					// Errors are printed and the loop keeps running, so a failing reconfig does
					// not stop the monitor; clients later in the list are skipped only for this
					// round.
					e.printStackTrace();
				}
			}
		}
	}

	
}
